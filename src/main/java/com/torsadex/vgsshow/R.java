package com.torsadex.vgsshow;

public final class R {
  private R() {}

  public static final class attr {
    public static int contentPath = 2130968957;

    public static int defaultPage = 2130969048;

    public static int enabled = 2130969108;

    public static int fontFamily = 2130969235;

    public static int gravity = 2130969256;

    public static int hint = 2130969283;

    public static int hintTextColor = 2130969288;

    public static int ignoreField = 2130969309;

    public static int inputType = 2130969332;

    public static int isAntialiasingEnabled = 2130969334;

    public static int isDoubleTapEnabled = 2130969336;

    public static int isSecureText = 2130969343;

    public static int isSwipeEnabled = 2130969344;

    public static int isSwipeHorizontalEnabled = 2130969345;

    public static int letterSpacing = 2130969465;

    public static int secureTextEnd = 2130969807;

    public static int secureTextStart = 2130969808;

    public static int secureTextSymbol = 2130969809;

    public static int singleLine = 2130969857;

    public static int spacing = 2130970022;

    public static int textAppearance = 2130970135;

    public static int textColor = 2130970194;

    public static int textSize = 2130970212;

    public static int textStyle = 2130970214;

    private attr() {}
  }

  public static final class id {
    public static int date = 2131362004;

    public static int none = 2131362247;

    public static int number = 2131362253;

    public static int numberPassword = 2131362254;

    public static int text = 2131362661;

    public static int textPassword = 2131362668;

    private id() {}
  }

  public static final class styleable {
    public static int[] VGSImageView = {
      16843037, 16843038, 16843039,
      16843040, 16843041, 16843042,
      16843043, 16843548, 16843771
    };

    public static int VGSImageView_android_adjustViewBounds = 1;

    public static int VGSImageView_android_baseline = 7;

    public static int VGSImageView_android_baselineAlignBottom = 5;

    public static int VGSImageView_android_cropToPadding = 6;

    public static int VGSImageView_android_maxHeight = 3;

    public static int VGSImageView_android_maxWidth = 2;

    public static int VGSImageView_android_scaleType = 0;

    public static int VGSImageView_android_tint = 4;

    public static int VGSImageView_android_tintMode = 8;

    public static int[] VGSPDFView = {
      2130969048, 2130969334, 2130969336, 2130969344,
      2130969345, 2130970022
    };

    public static int VGSPDFView_defaultPage = 0;

    public static int VGSPDFView_isAntialiasingEnabled = 1;

    public static int VGSPDFView_isDoubleTapEnabled = 2;

    public static int VGSPDFView_isSwipeEnabled = 3;

    public static int VGSPDFView_isSwipeHorizontalEnabled = 4;

    public static int VGSPDFView_spacing = 5;

    public static int[] VGSTextView = {
      2130968957, 2130969108, 2130969235, 2130969256, 2130969283,
      2130969288, 2130969332, 2130969343, 2130969465,
      2130969807, 2130969808, 2130969809, 2130969857,
      2130970135, 2130970194, 2130970212, 2130970214
    };

    public static int VGSTextView_contentPath = 0;

    public static int VGSTextView_enabled = 1;

    public static int VGSTextView_fontFamily = 2;

    public static int VGSTextView_gravity = 3;

    public static int VGSTextView_hint = 4;

    public static int VGSTextView_hintTextColor = 5;

    public static int VGSTextView_inputType = 6;

    public static int VGSTextView_isSecureText = 7;

    public static int VGSTextView_letterSpacing = 8;

    public static int VGSTextView_secureTextEnd = 9;

    public static int VGSTextView_secureTextStart = 10;

    public static int VGSTextView_secureTextSymbol = 11;

    public static int VGSTextView_singleLine = 12;

    public static int VGSTextView_textAppearance = 13;

    public static int VGSTextView_textColor = 14;

    public static int VGSTextView_textSize = 15;

    public static int VGSTextView_textStyle = 16;

    public static int[] VGSView = {
      2130968957, 2130969309
    };

    public static int VGSView_contentPath = 0;

    public static int VGSView_ignoreField = 1;

    private styleable() {}
  }
}
