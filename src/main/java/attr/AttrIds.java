/*
 * Declares a flat table of named int constants for theme attributes, with no methods and no
 * mutable state; other code reads a field by name and passes the int on wherever an attribute id
 * is expected. Each value is an int literal, so every field is a compile-time constant that javac
 * copies into the classes that read it, and changing a value here means recompiling those readers
 * as well.
 */
package attr;

/**
 * Resource ids of theme attributes.
 */
public final class AttrIds {
    /**
     * Values mostly rise with the names' alphabetical order, from this smallest one up to
     * windowNoTitle, a span of 1176. Every value in the list is distinct, so a reverse lookup from
     * an int back to a field finds at most one match. Being constant expressions, these fields can
     * also serve as case labels in a switch.
     */
    public static final int actionBarDivider = 2130968579;

    public static final int actionBarItemBackground = 2130968580;

    public static final int actionBarPopupTheme = 2130968581;

    public static final int actionBarSize = 2130968582;

    /**
     * actionBarStyle is declared before actionBarSplitStyle yet holds the larger value, 2130968584
     * against 2130968583, so declaration order and value order differ here; look ids up by field
     * name, never by position in this list.
     */
    public static final int actionBarStyle = 2130968584;

    public static final int actionBarSplitStyle = 2130968583;

    public static final int actionBarTabBarStyle = 2130968585;

    public static final int actionBarTabStyle = 2130968586;

    public static final int actionBarTabTextStyle = 2130968587;

    public static final int actionBarTheme = 2130968588;

    public static final int actionBarWidgetTheme = 2130968589;

    public static final int actionButtonStyle = 2130968590;

    public static final int actionDropDownStyle = 2130968591;

    public static final int actionLayout = 2130968592;

    public static final int actionMenuTextAppearance = 2130968593;

    public static final int actionMenuTextColor = 2130968594;

    /**
     * The actionMode fields from here through actionModeWebSearchDrawable hold fifteen consecutive
     * values, 2130968595 to 2130968609, with no gap between them.
     */
    public static final int actionModeBackground = 2130968595;

    public static final int actionModeCloseButtonStyle = 2130968596;

    public static final int actionModeCloseContentDescription = 2130968597;

    public static final int actionModeCloseDrawable = 2130968598;

    public static final int actionModeCopyDrawable = 2130968599;

    public static final int actionModeCutDrawable = 2130968600;

    public static final int actionModeFindDrawable = 2130968601;

    public static final int actionModePasteDrawable = 2130968602;

    public static final int actionModePopupWindowStyle = 2130968603;

    public static final int actionModeSelectAllDrawable = 2130968604;

    public static final int actionModeShareDrawable = 2130968605;

    public static final int actionModeSplitBackground = 2130968606;

    public static final int actionModeStyle = 2130968607;

    public static final int actionModeTheme = 2130968608;

    public static final int actionModeWebSearchDrawable = 2130968609;

    public static final int actionOverflowButtonStyle = 2130968610;

    public static final int actionOverflowMenuStyle = 2130968611;

    public static final int actionProviderClass = 2130968612;

    /**
     * From actionProviderClass to actionViewClass one value is skipped, one of many gaps in the
     * list, so an id cannot be found by adding an offset to a neighbouring field.
     */
    public static final int actionViewClass = 2130968614;

    public static final int activityChooserViewStyle = 2130968615;

    public static final int alertDialogButtonGroupStyle = 2130968620;

    public static final int alertDialogCenterButtons = 2130968621;

    public static final int alertDialogStyle = 2130968622;

    public static final int alertDialogTheme = 2130968623;

    public static final int allowStacking = 2130968627;

    public static final int alphabeticModifiers = 2130968629;

    public static final int arrowHeadLength = 2130968639;

    public static final int arrowShaftLength = 2130968640;

    public static final int autoCompleteTextViewStyle = 2130968643;

    /**
     * The five autoSize fields run without a gap, 2130968644 to 2130968648, in alphabetical order.
     */
    public static final int autoSizeMaxTextSize = 2130968644;

    public static final int autoSizeMinTextSize = 2130968645;

    public static final int autoSizePresetSizes = 2130968646;

    public static final int autoSizeStepGranularity = 2130968647;

    public static final int autoSizeTextType = 2130968648;

    public static final int background = 2130968651;

    public static final int backgroundSplit = 2130968658;

    public static final int backgroundStacked = 2130968659;

    /**
     * Each field ending in TintMode sits exactly one above its Tint partner; for example
     * backgroundTint is 2130968660 and backgroundTintMode is 2130968661, and the same holds for
     * the button, checkMark, drawable, icon, thumb, tickMark, plain tint and track pairs below.
     */
    public static final int backgroundTint = 2130968660;

    public static final int backgroundTintMode = 2130968661;

    public static final int barLength = 2130968665;

    public static final int borderlessButtonStyle = 2130968684;

    /**
     * The buttonBar fields through buttonPanelSideLayout run without a gap, 2130968701 to
     * 2130968709; buttonStyle then resumes at 2130968711 after one skipped value.
     */
    public static final int buttonBarButtonStyle = 2130968701;

    public static final int buttonBarNegativeButtonStyle = 2130968702;

    public static final int buttonBarNeutralButtonStyle = 2130968703;

    public static final int buttonBarPositiveButtonStyle = 2130968704;

    public static final int buttonBarStyle = 2130968705;

    public static final int buttonCompat = 2130968706;

    public static final int buttonGravity = 2130968707;

    public static final int buttonIconDimen = 2130968708;

    public static final int buttonPanelSideLayout = 2130968709;

    public static final int buttonStyle = 2130968711;

    public static final int buttonStyleSmall = 2130968712;

    public static final int buttonTint = 2130968713;

    public static final int buttonTintMode = 2130968714;

    public static final int checkMarkCompat = 2130968735;

    public static final int checkMarkTint = 2130968736;

    public static final int checkMarkTintMode = 2130968737;

    public static final int checkboxStyle = 2130968738;

    public static final int checkedTextViewStyle = 2130968747;

    public static final int closeIcon = 2130968782;

    public static final int closeItemLayout = 2130968789;

    public static final int collapseContentDescription = 2130968790;

    public static final int collapseIcon = 2130968791;

    public static final int color = 2130968796;

    public static final int colorAccent = 2130968797;

    public static final int colorBackgroundFloating = 2130968798;

    public static final int colorButtonNormal = 2130968801;

    public static final int colorControlActivated = 2130968803;

    public static final int colorControlHighlight = 2130968804;

    public static final int colorControlNormal = 2130968805;

    public static final int colorError = 2130968806;

    public static final int colorPrimary = 2130968813;

    public static final int colorPrimaryDark = 2130968814;

    public static final int colorSwitchThumbNormal = 2130968823;

    public static final int commitIcon = 2130968839;

    public static final int contentDescription = 2130968848;

    /**
     * The six contentInset fields occupy 2130968849 to 2130968854 without a gap, in the order of
     * their names.
     */
    public static final int contentInsetEnd = 2130968849;

    public static final int contentInsetEndWithActions = 2130968850;

    public static final int contentInsetLeft = 2130968851;

    public static final int contentInsetRight = 2130968852;

    public static final int contentInsetStart = 2130968853;

    public static final int contentInsetStartWithNavigation = 2130968854;

    public static final int controlBackground = 2130968864;

    public static final int customNavigationLayout = 2130968907;

    public static final int defaultQueryHint = 2130968928;

    public static final int dialogCornerRadius = 2130968936;

    public static final int dialogPreferredPadding = 2130968941;

    public static final int dialogTheme = 2130968942;

    public static final int displayOptions = 2130968945;

    public static final int divider = 2130968946;

    public static final int dividerHorizontal = 2130968947;

    public static final int dividerPadding = 2130968948;

    public static final int dividerVertical = 2130968949;

    /**
     * The fields from drawableBottomCompat to drawerArrowStyle fill 2130968965 to 2130968974 with
     * no gap, so drawableTint and drawableTintMode fall inside this run.
     */
    public static final int drawableBottomCompat = 2130968965;

    public static final int drawableEndCompat = 2130968966;

    public static final int drawableLeftCompat = 2130968967;

    public static final int drawableRightCompat = 2130968968;

    public static final int drawableSize = 2130968969;

    public static final int drawableStartCompat = 2130968970;

    public static final int drawableTint = 2130968971;

    public static final int drawableTintMode = 2130968972;

    public static final int drawableTopCompat = 2130968973;

    public static final int drawerArrowStyle = 2130968974;

    public static final int dropDownListViewStyle = 2130968976;

    public static final int dropdownListPreferredItemHeight = 2130968977;

    public static final int editTextBackground = 2130968980;

    public static final int editTextColor = 2130968981;

    public static final int editTextStyle = 2130968983;

    public static final int elevation = 2130968984;

    public static final int emojiCompatEnabled = 2130968987;

    public static final int expandActivityOverflowButtonDrawable = 2130969011;

    public static final int firstBaselineToTopHeight = 2130969037;

    public static final int fontFamily = 2130969059;

    public static final int fontVariationSettings = 2130969068;

    public static final int gapBetweenBars = 2130969074;

    public static final int goIcon = 2130969077;

    public static final int height = 2130969083;

    public static final int hideOnContentScroll = 2130969090;

    public static final int homeAsUpIndicator = 2130969096;

    public static final int homeLayout = 2130969097;

    public static final int icon = 2130969100;

    public static final int iconTint = 2130969107;

    public static final int iconTintMode = 2130969108;

    public static final int iconifiedByDefault = 2130969109;

    public static final int imageButtonStyle = 2130969114;

    public static final int indeterminateProgressStyle = 2130969120;

    public static final int initialActivityCount = 2130969126;

    public static final int isLightTheme = 2130969130;

    public static final int itemPadding = 2130969141;

    public static final int lastBaselineToBottomHeight = 2130969165;

    public static final int layout = 2130969167;

    public static final int lineHeight = 2130969242;

    /**
     * From listChoiceBackgroundIndicator through logoDescription the values climb one at a time,
     * 2130969245 to 2130969261, the longest unbroken run in the list.
     */
    public static final int listChoiceBackgroundIndicator = 2130969245;

    public static final int listChoiceIndicatorMultipleAnimated = 2130969246;

    public static final int listChoiceIndicatorSingleAnimated = 2130969247;

    public static final int listDividerAlertDialog = 2130969248;

    public static final int listItemLayout = 2130969249;

    public static final int listLayout = 2130969250;

    public static final int listMenuViewStyle = 2130969251;

    public static final int listPopupWindowStyle = 2130969252;

    public static final int listPreferredItemHeight = 2130969253;

    public static final int listPreferredItemHeightLarge = 2130969254;

    public static final int listPreferredItemHeightSmall = 2130969255;

    public static final int listPreferredItemPaddingEnd = 2130969256;

    public static final int listPreferredItemPaddingLeft = 2130969257;

    public static final int listPreferredItemPaddingRight = 2130969258;

    public static final int listPreferredItemPaddingStart = 2130969259;

    public static final int logo = 2130969260;

    public static final int logoDescription = 2130969261;

    public static final int maxButtonHeight = 2130969292;

    public static final int measureWithLargestChild = 2130969316;

    public static final int menu = 2130969317;

    public static final int multiChoiceItemLayout = 2130969362;

    public static final int navigationContentDescription = 2130969365;

    public static final int navigationIcon = 2130969366;

    public static final int navigationMode = 2130969368;

    public static final int numericModifiers = 2130969378;

    public static final int overlapAnchor = 2130969388;

    public static final int paddingBottomNoButtons = 2130969390;

    public static final int paddingEnd = 2130969392;

    public static final int paddingStart = 2130969395;

    public static final int paddingTopNoTitle = 2130969396;

    public static final int panelBackground = 2130969398;

    public static final int panelMenuListTheme = 2130969399;

    public static final int panelMenuListWidth = 2130969400;

    public static final int popupMenuStyle = 2130969427;

    public static final int popupTheme = 2130969428;

    public static final int popupWindowStyle = 2130969429;

    public static final int preserveIconSpacing = 2130969454;

    public static final int progressBarPadding = 2130969456;

    public static final int progressBarStyle = 2130969457;

    public static final int queryBackground = 2130969461;

    public static final int queryHint = 2130969462;

    public static final int radioButtonStyle = 2130969464;

    public static final int ratingBarStyle = 2130969466;

    public static final int ratingBarStyleIndicator = 2130969467;

    public static final int ratingBarStyleSmall = 2130969468;

    public static final int searchHintIcon = 2130969489;

    public static final int searchIcon = 2130969490;

    public static final int searchViewStyle = 2130969491;

    public static final int seekBarStyle = 2130969494;

    public static final int selectableItemBackground = 2130969496;

    public static final int selectableItemBackgroundBorderless = 2130969497;

    public static final int showAsAction = 2130969510;

    public static final int showDividers = 2130969513;

    public static final int showText = 2130969517;

    public static final int showTitle = 2130969518;

    public static final int singleChoiceItemLayout = 2130969520;

    public static final int spinBars = 2130969530;

    public static final int spinnerDropDownItemStyle = 2130969531;

    public static final int spinnerStyle = 2130969532;

    public static final int splitTrack = 2130969533;

    public static final int srcCompat = 2130969539;

    public static final int state_above_anchor = 2130969548;

    public static final int subMenuArrow = 2130969559;

    public static final int submitBackground = 2130969560;

    public static final int subtitle = 2130969564;

    public static final int subtitleTextAppearance = 2130969566;

    public static final int subtitleTextColor = 2130969567;

    public static final int subtitleTextStyle = 2130969568;

    public static final int suggestionRowLayout = 2130969572;

    public static final int switchMinWidth = 2130969576;

    public static final int switchPadding = 2130969577;

    public static final int switchStyle = 2130969580;

    public static final int switchTextAppearance = 2130969581;

    public static final int textAllCaps = 2130969616;

    /**
     * The textAppearance fields are not consecutive: values are skipped after
     * textAppearanceLargePopupMenu and after textAppearanceListItemSmall.
     */
    public static final int textAppearanceLargePopupMenu = 2130969627;

    public static final int textAppearanceListItem = 2130969629;

    public static final int textAppearanceListItemSecondary = 2130969630;

    public static final int textAppearanceListItemSmall = 2130969631;

    public static final int textAppearancePopupMenuHeader = 2130969633;

    public static final int textAppearanceSearchResultSubtitle = 2130969634;

    public static final int textAppearanceSearchResultTitle = 2130969635;

    public static final int textAppearanceSmallPopupMenu = 2130969636;

    public static final int textColorAlertDialogListItem = 2130969644;

    public static final int textColorSearchUrl = 2130969645;

    public static final int textLocale = 2130969650;

    public static final int theme = 2130969660;

    public static final int thickness = 2130969662;

    public static final int thumbTextPadding = 2130969668;

    public static final int thumbTint = 2130969669;

    public static final int thumbTintMode = 2130969670;

    public static final int tickMark = 2130969674;

    public static final int tickMarkTint = 2130969675;

    public static final int tickMarkTintMode = 2130969676;

    public static final int tint = 2130969678;

    public static final int tintMode = 2130969679;

    public static final int title = 2130969680;

    /**
     * titleMargin through titleTextStyle run 2130969684 to 2130969692 without a gap; titleMargins,
     * with its trailing s, sorts and numbers after titleMarginTop.
     */
    public static final int titleMargin = 2130969684;

    public static final int titleMarginBottom = 2130969685;

    public static final int titleMarginEnd = 2130969686;

    public static final int titleMarginStart = 2130969687;

    public static final int titleMarginTop = 2130969688;

    public static final int titleMargins = 2130969689;

    public static final int titleTextAppearance = 2130969690;

    public static final int titleTextColor = 2130969691;

    public static final int titleTextStyle = 2130969692;

    public static final int toolbarNavigationButtonStyle = 2130969694;

    public static final int toolbarStyle = 2130969695;

    public static final int tooltipForegroundColor = 2130969696;

    public static final int tooltipFrameBackground = 2130969697;

    public static final int tooltipText = 2130969699;

    public static final int track = 2130969703;

    public static final int trackTint = 2130969710;

    public static final int trackTintMode = 2130969711;

    public static final int viewInflaterClass = 2130969730;

    public static final int voiceIcon = 2130969737;

    /**
     * The window fields close the list with ten consecutive values, 2130969746 to 2130969755.
     */
    public static final int windowActionBar = 2130969746;

    public static final int windowActionBarOverlay = 2130969747;

    public static final int windowActionModeOverlay = 2130969748;

    public static final int windowFixedHeightMajor = 2130969749;

    public static final int windowFixedHeightMinor = 2130969750;

    public static final int windowFixedWidthMajor = 2130969751;

    public static final int windowFixedWidthMinor = 2130969752;

    public static final int windowMinWidthMajor = 2130969753;

    public static final int windowMinWidthMinor = 2130969754;

    /**
     * windowNoTitle holds the largest value in the list, well below Integer.MAX_VALUE, so every id
     * here is a positive int.
     */
    public static final int windowNoTitle = 2130969755;
}
