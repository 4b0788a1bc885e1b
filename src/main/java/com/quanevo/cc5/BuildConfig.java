package com.quanevo.cc5;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.quanevo.labyrinth4";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "googleFreemium";
  public static final int VERSION_CODE = 23;
  public static final String VERSION_NAME = "1.0.23";
  public static final String GAME_NAME = "Hidden Object - Labyrinths Of The World: Stonehenge";
  public static final String FLURRY_API_KEY = "YOUR_FLURRY_API_KEY";
  public static final int RESOURCE_VERSION = 17;
  public static final String OBB_PROVIDER = "GOOGLE";
  public static final String MORE_GAMES_URL = "https://games.example/category/games/";
}
