package com.torsadex.vgscollect;

public final class R {
    private R() {
    }

    public static final class attr {
        public static int aliasFormat = 2130968627;
        public static int boxBackgroundColor = 2130968721;
        public static int boxBackgroundModes = 2130968723;
        public static int boxCornerRadius = 2130968725;
        public static int boxCornerRadiusBottomEnd = 2130968726;
        public static int boxCornerRadiusBottomStart = 2130968727;
        public static int boxCornerRadiusTopEnd = 2130968728;
        public static int boxCornerRadiusTopStart = 2130968729;
        public static int boxStrokeColor = 2130968730;
        public static int brandIconVisibility = 2130968734;
        public static int cardBrandIconGravity = 2130968755;
        public static int counterEnabled = 2130968975;
        public static int counterMaxLength = 2130968976;
        public static int counterOverflowTextAppearance = 2130968977;
        public static int counterTextAppearance = 2130968979;
        public static int cursorVisible = 2130969025;
        public static int datePattern = 2130969040;
        public static int datePickerModes = 2130969041;
        public static int ellipsize = 2130969100;
        public static int enableTokenization = 2130969106;
        public static int enableValidation = 2130969107;
        public static int enabled = 2130969108;
        public static int endDate = 2130969109;
        public static int endIconDrawable = 2130969112;
        public static int endIconModes = 2130969115;
        public static int endIconTint = 2130969117;
        public static int errorEnabled = 2130969127;
        public static int errorTextAppearance = 2130969132;
        public static int fieldName = 2130969192;
        public static int fontFamily = 2130969235;
        public static int formatterMode = 2130969250;
        public static int gravity = 2130969256;
        public static int helperText = 2130969274;
        public static int helperTextTextAppearance = 2130969276;
        public static int hint = 2130969283;
        public static int hintAnimationEnabled = 2130969284;
        public static int hintEnabled = 2130969285;
        public static int hintTextAppearance = 2130969287;
        public static int hintTextColor = 2130969288;
        public static int imeOptions = 2130969317;
        public static int inputType = 2130969332;
        public static int isRequired = 2130969342;
        public static int maxDate = 2130969582;
        public static int maxLines = 2130969585;
        public static int minDate = 2130969596;
        public static int minLines = 2130969599;
        public static int numberDivider = 2130969674;
        public static int outputNumberDivider = 2130969685;
        public static int outputPattern = 2130969686;
        public static int passwordToggleDrawable = 2130969703;
        public static int passwordToggleEnabled = 2130969704;
        public static int passwordToggleTint = 2130969705;
        public static int previewIconGravity = 2130969740;
        public static int previewIconVisibility = 2130969741;
        public static int scrollHorizontally = 2130969799;
        public static int singleLine = 2130969857;
        public static int startDate = 2130970047;
        public static int startIconDrawable = 2130970051;
        public static int startIconTint = 2130970054;
        public static int storageType = 2130970072;
        public static int text = 2130970133;
        public static int textAppearance = 2130970135;
        public static int textColor = 2130970194;
        public static int textSize = 2130970212;
        public static int textStyle = 2130970214;
        public static int validationRule = 2130970317;

        private attr() {
        }
    }

    public static final class dimen {
        public static int c_icon_size_h = 2131165269;
        public static int c_icon_size_w = 2131165270;
        public static int default_horizontal_field = 2131165283;
        public static int default_vertical_field = 2131165286;
        public static int f_label_horizontal_field_set_1 = 2131165337;
        public static int f_label_horizontal_field_set_2 = 2131165338;
        public static int f_label_horizontal_field_set_3 = 2131165339;
        public static int f_label_vertical_field_set_1 = 2131165340;
        public static int f_label_vertical_field_set_2 = 2131165341;
        public static int f_label_vertical_field_set_3 = 2131165342;
        public static int half_vgsfield_padding = 2131165347;
        public static int vgsfield_padding = 2131166299;

        private dimen() {
        }
    }

    public static final class drawable {
        public static int ic_amex_dark = 2131230960;
        public static int ic_amex_light = 2131230961;
        public static int ic_card_back_preview_dark = 2131230970;
        public static int ic_card_back_preview_dark_4 = 2131230971;
        public static int ic_card_back_preview_light = 2131230972;
        public static int ic_card_back_preview_light_4 = 2131230973;
        public static int ic_card_front_preview_dark = 2131230974;
        public static int ic_card_front_preview_dark_4 = 2131230975;
        public static int ic_card_front_preview_light = 2131230976;
        public static int ic_card_front_preview_light_4 = 2131230977;
        public static int ic_dankort_dark = 2131230980;
        public static int ic_dankort_light = 2131230981;
        public static int ic_diners_dark = 2131230982;
        public static int ic_diners_light = 2131230983;
        public static int ic_discover_dark = 2131230984;
        public static int ic_discover_light = 2131230985;
        public static int ic_elo_dark = 2131230986;
        public static int ic_elo_light = 2131230987;
        public static int ic_forbrugsforeningen_dark = 2131230991;
        public static int ic_forbrugsforeningen_light = 2131230992;
        public static int ic_hipercard_dark = 2131230993;
        public static int ic_hipercard_light = 2131230994;
        public static int ic_jcb_dark = 2131230995;
        public static int ic_jcb_light = 2131230996;
        public static int ic_maestro_dark = 2131231002;
        public static int ic_maestro_light = 2131231003;
        public static int ic_mastercard_dark = 2131231004;
        public static int ic_mastercard_light = 2131231005;
        public static int ic_union_pay_dark = 2131231015;
        public static int ic_union_pay_light = 2131231016;
        public static int ic_visa_dark = 2131231017;
        public static int ic_visa_electron_dark = 2131231018;
        public static int ic_visa_electron_light = 2131231019;
        public static int ic_visa_light = 2131231020;

        private drawable() {
        }
    }

    public static final class id {
        public static int FPE_SIX_T_FOUR = 2131361799;
        public static int NUM_LENGTH_PRESERVING = 2131361804;
        public static int PERSISTENT = 2131361805;
        public static int UUID = 2131361813;
        public static int VOLATILE = 2131361814;
        public static int acceptUnknown = 2131361818;
        public static int always = 2131361905;
        public static int calendar = 2131361956;
        public static int clear_text = 2131361974;
        public static int custom = 2131362000;
        public static int date = 2131362004;
        public static int datePickerControl = 2131362005;
        public static int disable = 2131362021;
        public static int enable = 2131362048;
        public static int end = 2131362050;
        public static int filled = 2131362068;
        public static int flexible = 2131362089;
        public static int hasContent = 2131362108;
        public static int ifBrandDetected = 2131362129;
        public static int ifDetected = 2131362130;
        public static int input = 2131362139;
        public static int marquee = 2131362171;
        public static int middle = 2131362198;
        public static int never = 2131362242;
        public static int none = 2131362247;
        public static int number = 2131362253;
        public static int numberPassword = 2131362254;
        public static int outline = 2131362277;
        public static int password_toggle = 2131362287;
        public static int spinner = 2131362616;
        public static int start = 2131362628;
        public static int strict = 2131362639;
        public static int text = 2131362661;
        public static int textCapCharacters = 2131362665;
        public static int textCapWords = 2131362666;
        public static int textPassword = 2131362668;

        private id() {
        }
    }

    public static final class layout {
        public static int vgs_datepicker_calendar_layout = 2131558652;
        public static int vgs_datepicker_spinner_layout = 2131558653;

        private layout() {
        }
    }

    public static final class string {
        public static int card_number_digits = 2131951665;
        public static int error_custom_brand_mask_length = 2131951730;
        public static int error_custom_host_wrong = 2131951731;
        public static int error_custom_host_wrong_short = 2131951732;
        public static int error_custom_ip_is_not_allowed = 2131951733;
        public static int error_divider_count_number_field = 2131951734;
        public static int error_divider_mask = 2131951735;
        public static int error_divider_number_field = 2131951736;
        public static int error_env_incorrect = 2131951737;
        public static int error_output_divider_count_number_field = 2131951739;
        public static int error_output_divider_mask = 2131951740;
        public static int error_output_divider_number_field = 2131951741;
        public static int sdk_name = 2131951918;
        public static int validation_regex_person = 2131951961;
        public static int vgs_date_picker_negative_button = 2131951962;
        public static int vgs_date_picker_positive_button = 2131951963;
        public static int vgs_date_picker_title = 2131951964;

        private string() {
        }
    }

    public static final class style {
        public static int AppTheme = 2132017165;
        public static int VGSCollect_Widget = 2132018042;
        public static int VGSCollect_Widget_Material3_TextInputEditText_FilledBox = 2132018043;
        public static int VGSCollect_Widget_Material3_TextInputEditText_OutlineBox = 2132018044;
        public static int VGSCollect_Widget_Material3_TextInputLayout_FilledBox = 2132018045;
        public static int VGSCollect_Widget_Material3_TextInputLayout_OutlineBox = 2132018046;
        public static int VGSCollect_Widget_TextInputEditText_FilledBox = 2132018047;
        public static int VGSCollect_Widget_TextInputEditText_OutlineBox = 2132018048;
        public static int VGSCollect_Widget_TextInputLayout_FilledBox = 2132018049;
        public static int VGSCollect_Widget_TextInputLayout_OutlineBox = 2132018050;

        private style() {
        }
    }

    public static final class styleable {
        public static int CardVerificationCodeEditText_aliasFormat = 0;
        public static int CardVerificationCodeEditText_cursorVisible = 1;
        public static int CardVerificationCodeEditText_ellipsize = 2;
        public static int CardVerificationCodeEditText_enabled = 3;
        public static int CardVerificationCodeEditText_fieldName = 4;
        public static int CardVerificationCodeEditText_gravity = 5;
        public static int CardVerificationCodeEditText_hint = 6;
        public static int CardVerificationCodeEditText_inputType = 7;
        public static int CardVerificationCodeEditText_isRequired = 8;
        public static int CardVerificationCodeEditText_maxLines = 9;
        public static int CardVerificationCodeEditText_minLines = 10;
        public static int CardVerificationCodeEditText_previewIconGravity = 11;
        public static int CardVerificationCodeEditText_previewIconVisibility = 12;
        public static int CardVerificationCodeEditText_scrollHorizontally = 13;
        public static int CardVerificationCodeEditText_singleLine = 14;
        public static int CardVerificationCodeEditText_text = 15;
        public static int CardVerificationCodeEditText_textColor = 16;
        public static int CardVerificationCodeEditText_textSize = 17;
        public static int CardVerificationCodeEditText_textStyle = 18;
        public static int DateEditText_aliasFormat = 0;
        public static int DateEditText_cursorVisible = 1;
        public static int DateEditText_datePattern = 2;
        public static int DateEditText_datePickerModes = 3;
        public static int DateEditText_ellipsize = 4;
        public static int DateEditText_enableTokenization = 5;
        public static int DateEditText_enabled = 6;
        public static int DateEditText_fieldName = 7;
        public static int DateEditText_formatterMode = 8;
        public static int DateEditText_gravity = 9;
        public static int DateEditText_hint = 10;
        public static int DateEditText_inputType = 11;
        public static int DateEditText_isRequired = 12;
        public static int DateEditText_outputPattern = 13;
        public static int DateEditText_scrollHorizontally = 14;
        public static int DateEditText_singleLine = 15;
        public static int DateEditText_storageType = 16;
        public static int DateEditText_text = 17;
        public static int DateEditText_textColor = 18;
        public static int DateEditText_textSize = 19;
        public static int DateEditText_textStyle = 20;
        public static int DateTextField_aliasFormat = 0;
        public static int DateTextField_cursorVisible = 1;
        public static int DateTextField_datePattern = 2;
        public static int DateTextField_datePickerModes = 3;
        public static int DateTextField_ellipsize = 4;
        public static int DateTextField_enableTokenization = 5;
        public static int DateTextField_enabled = 6;
        public static int DateTextField_fieldName = 7;
        public static int DateTextField_gravity = 8;
        public static int DateTextField_hint = 9;
        public static int DateTextField_inputType = 10;
        public static int DateTextField_isRequired = 11;
        public static int DateTextField_maxDate = 12;
        public static int DateTextField_minDate = 13;
        public static int DateTextField_scrollHorizontally = 14;
        public static int DateTextField_singleLine = 15;
        public static int DateTextField_storageType = 16;
        public static int DateTextField_text = 17;
        public static int DateTextField_textColor = 18;
        public static int DateTextField_textSize = 19;
        public static int DateTextField_textStyle = 20;
        public static int InputFieldView_enableValidation = 0;
        public static int InputFieldView_fontFamily = 1;
        public static int InputFieldView_imeOptions = 2;
        public static int InputFieldView_textAppearance = 3;
        public static int PersonNameEditText_aliasFormat = 0;
        public static int PersonNameEditText_cursorVisible = 1;
        public static int PersonNameEditText_ellipsize = 2;
        public static int PersonNameEditText_enableTokenization = 3;
        public static int PersonNameEditText_enabled = 4;
        public static int PersonNameEditText_fieldName = 5;
        public static int PersonNameEditText_gravity = 6;
        public static int PersonNameEditText_hint = 7;
        public static int PersonNameEditText_inputType = 8;
        public static int PersonNameEditText_isRequired = 9;
        public static int PersonNameEditText_maxLines = 10;
        public static int PersonNameEditText_minLines = 11;
        public static int PersonNameEditText_scrollHorizontally = 12;
        public static int PersonNameEditText_singleLine = 13;
        public static int PersonNameEditText_storageType = 14;
        public static int PersonNameEditText_text = 15;
        public static int PersonNameEditText_textColor = 16;
        public static int PersonNameEditText_textSize = 17;
        public static int PersonNameEditText_textStyle = 18;
        public static int RangeDateEditText_maxDate = 0;
        public static int RangeDateEditText_minDate = 1;
        public static int SSNEditText_aliasFormat = 0;
        public static int SSNEditText_cursorVisible = 1;
        public static int SSNEditText_ellipsize = 2;
        public static int SSNEditText_enableTokenization = 3;
        public static int SSNEditText_enabled = 4;
        public static int SSNEditText_fieldName = 5;
        public static int SSNEditText_gravity = 6;
        public static int SSNEditText_hint = 7;
        public static int SSNEditText_inputType = 8;
        public static int SSNEditText_isRequired = 9;
        public static int SSNEditText_numberDivider = 10;
        public static int SSNEditText_outputNumberDivider = 11;
        public static int SSNEditText_scrollHorizontally = 12;
        public static int SSNEditText_singleLine = 13;
        public static int SSNEditText_storageType = 14;
        public static int SSNEditText_text = 15;
        public static int SSNEditText_textColor = 16;
        public static int SSNEditText_textSize = 17;
        public static int SSNEditText_textStyle = 18;
        public static int VGSCardNumberEditText_aliasFormat = 0;
        public static int VGSCardNumberEditText_brandIconVisibility = 1;
        public static int VGSCardNumberEditText_cardBrandIconGravity = 2;
        public static int VGSCardNumberEditText_cursorVisible = 3;
        public static int VGSCardNumberEditText_ellipsize = 4;
        public static int VGSCardNumberEditText_enabled = 5;
        public static int VGSCardNumberEditText_fieldName = 6;
        public static int VGSCardNumberEditText_gravity = 7;
        public static int VGSCardNumberEditText_hint = 8;
        public static int VGSCardNumberEditText_inputType = 9;
        public static int VGSCardNumberEditText_isRequired = 10;
        public static int VGSCardNumberEditText_maxLines = 11;
        public static int VGSCardNumberEditText_minLines = 12;
        public static int VGSCardNumberEditText_numberDivider = 13;
        public static int VGSCardNumberEditText_outputNumberDivider = 14;
        public static int VGSCardNumberEditText_scrollHorizontally = 15;
        public static int VGSCardNumberEditText_singleLine = 16;
        public static int VGSCardNumberEditText_storageType = 17;
        public static int VGSCardNumberEditText_text = 18;
        public static int VGSCardNumberEditText_textColor = 19;
        public static int VGSCardNumberEditText_textSize = 20;
        public static int VGSCardNumberEditText_textStyle = 21;
        public static int VGSCardNumberEditText_validationRule = 22;
        public static int VGSEditText_aliasFormat = 0;
        public static int VGSEditText_cursorVisible = 1;
        public static int VGSEditText_ellipsize = 2;
        public static int VGSEditText_enableTokenization = 3;
        public static int VGSEditText_enabled = 4;
        public static int VGSEditText_fieldName = 5;
        public static int VGSEditText_gravity = 6;
        public static int VGSEditText_hint = 7;
        public static int VGSEditText_inputType = 8;
        public static int VGSEditText_isRequired = 9;
        public static int VGSEditText_maxLines = 10;
        public static int VGSEditText_minLines = 11;
        public static int VGSEditText_scrollHorizontally = 12;
        public static int VGSEditText_singleLine = 13;
        public static int VGSEditText_storageType = 14;
        public static int VGSEditText_text = 15;
        public static int VGSEditText_textColor = 16;
        public static int VGSEditText_textSize = 17;
        public static int VGSEditText_textStyle = 18;
        public static int VGSTextInputLayout_boxBackgroundColor = 0;
        public static int VGSTextInputLayout_boxBackgroundModes = 1;
        public static int VGSTextInputLayout_boxCornerRadius = 2;
        public static int VGSTextInputLayout_boxCornerRadiusBottomEnd = 3;
        public static int VGSTextInputLayout_boxCornerRadiusBottomStart = 4;
        public static int VGSTextInputLayout_boxCornerRadiusTopEnd = 5;
        public static int VGSTextInputLayout_boxCornerRadiusTopStart = 6;
        public static int VGSTextInputLayout_boxStrokeColor = 7;
        public static int VGSTextInputLayout_counterEnabled = 8;
        public static int VGSTextInputLayout_counterMaxLength = 9;
        public static int VGSTextInputLayout_counterOverflowTextAppearance = 10;
        public static int VGSTextInputLayout_counterTextAppearance = 11;
        public static int VGSTextInputLayout_endIconDrawable = 12;
        public static int VGSTextInputLayout_endIconModes = 13;
        public static int VGSTextInputLayout_endIconTint = 14;
        public static int VGSTextInputLayout_errorEnabled = 15;
        public static int VGSTextInputLayout_errorTextAppearance = 16;
        public static int VGSTextInputLayout_helperText = 17;
        public static int VGSTextInputLayout_helperTextTextAppearance = 18;
        public static int VGSTextInputLayout_hint = 19;
        public static int VGSTextInputLayout_hintAnimationEnabled = 20;
        public static int VGSTextInputLayout_hintEnabled = 21;
        public static int VGSTextInputLayout_hintTextAppearance = 22;
        public static int VGSTextInputLayout_hintTextColor = 23;
        public static int VGSTextInputLayout_passwordToggleDrawable = 24;
        public static int VGSTextInputLayout_passwordToggleEnabled = 25;
        public static int VGSTextInputLayout_passwordToggleTint = 26;
        public static int VGSTextInputLayout_startIconDrawable = 27;
        public static int VGSTextInputLayout_startIconTint = 28;
        public static int[] CardVerificationCodeEditText = new int[]{
                2130968627, 2130969025, 2130969100, 2130969108, 2130969192,
                2130969256, 2130969283, 2130969332, 2130969342, 2130969585, 2130969599, 2130969740, 2130969741,
                2130969799, 2130969857, 2130970133, 2130970194, 2130970212, 2130970214};
        public static int[] DateEditText = new int[]{
                2130968627, 2130969025, 2130969040, 2130969041, 2130969100, 2130969106,
                2130969108, 2130969192, 2130969250, 2130969256, 2130969283, 2130969332, 2130969342, 2130969686,
                2130969799, 2130969857, 2130970072, 2130970133, 2130970194, 2130970212, 2130970214};
        public static int[] DateTextField = new int[]{
                2130968627, 2130969025, 2130969040, 2130969041, 2130969100, 2130969106,
                2130969108, 2130969192, 2130969256, 2130969283, 2130969332, 2130969342, 2130969582, 2130969596,
                2130969799, 2130969857, 2130970072, 2130970133, 2130970194, 2130970212, 2130970214};
        public static int[] InputFieldView = new int[]{
                2130969107, 2130969235, 2130969317, 2130970135};
        public static int[] PersonNameEditText = new int[]{
                2130968627, 2130969025, 2130969100, 2130969106, 2130969108,
                2130969192, 2130969256, 2130969283, 2130969332, 2130969342, 2130969585, 2130969599, 2130969799,
                2130969857, 2130970072, 2130970133, 2130970194, 2130970212, 2130970214};
        public static int[] RangeDateEditText = new int[]{
                2130969582, 2130969596};
        public static int[] SSNEditText = new int[]{
                2130968627, 2130969025, 2130969100, 2130969106, 2130969108, 2130969192,
                2130969256, 2130969283, 2130969332, 2130969342, 2130969674, 2130969685, 2130969799, 2130969857,
                2130970072, 2130970133, 2130970194, 2130970212, 2130970214};
        public static int[] VGSCardNumberEditText = new int[]{
                2130968627, 2130968734, 2130968755, 2130969025, 2130969100,
                2130969108, 2130969192, 2130969256, 2130969283, 2130969332, 2130969342, 2130969585, 2130969599,
                2130969674, 2130969685, 2130969799, 2130969857, 2130970072, 2130970133, 2130970194, 2130970212,
                2130970214, 2130970317};
        public static int[] VGSEditText = new int[]{
                2130968627, 2130969025, 2130969100, 2130969106, 2130969108, 2130969192,
                2130969256, 2130969283, 2130969332, 2130969342, 2130969585, 2130969599, 2130969799, 2130969857,
                2130970072, 2130970133, 2130970194, 2130970212, 2130970214};
        public static int[] VGSTextInputLayout = new int[]{
                2130968721, 2130968723, 2130968725, 2130968726, 2130968727,
                2130968728, 2130968729, 2130968730, 2130968975, 2130968976, 2130968977, 2130968979, 2130969112,
                2130969115, 2130969117, 2130969127, 2130969132, 2130969274, 2130969276, 2130969283, 2130969284,
                2130969285, 2130969287, 2130969288, 2130969703, 2130969704, 2130969705, 2130970051, 2130970054};

        private styleable() {
        }
    }

    public static final class xml {
        public static int network_security_config = 2132213770;

        private xml() {
        }
    }
}
