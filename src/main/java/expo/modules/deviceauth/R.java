package expo.modules.deviceauth;

public final class R {
  private R() {}
}
