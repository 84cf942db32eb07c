package expo.modules.securecardview;

public final class R {
  private R() {}
}
