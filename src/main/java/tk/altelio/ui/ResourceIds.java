/*
 * Holds integer resource ids for Android calls that take one, such as setTitle in AgreementDialog
 * or Prefs.showToast. The ids fall into groups: gesture and scaling entries, one set of entries
 * per promoted app, screen text, error messages, and save-and-share text. Most are compile-time
 * constants, inlined into callers. app_name and exit_confirm are assigned in the static block
 * instead, so they are read at run time and cannot serve as switch case labels.
 */
package tk.altelio.ui;

public final class ResourceIds
{
    /**
     * Gesture and scaling entries. Like the other fields, these are ids passed where Android
     * expects a resource id, not lengths or ratios to compute with.
     */
    public static final int TAP_GESTURE_RADIUS = 2131034170;
    public static final int MIN_DRAG_GESTURE_LEN = 2131034171;
    public static final int MIN_DRAG_GESTURE_VAR = 2131034172;
    public static final int MIN_EDITING_BORDER_LEN = 2131034173;
    public static final int MIN_NORMAL_BORDER_RATIO = 2131034174;
    public static final int ROTATE_GESTURE_RADIUS = 2131034175;
    public static final int MIN_SCALE_NUM = 2131034176;
    public static final int MAX_SCALE_NUM = 2131034177;
    public static final int SCALE_RATIO = 2131034178;
    
    /**
     * Declared without a value. As a blank static final, it must be assigned exactly once in the
     * static block or the class fails to compile.
     */
    public static final int app_name;
    public static final int capture = 2131034181;
    public static final int capture_failed = 2131034182;
    public static final int empty = 2131034179;
    /**
     * Also blank here and set in the static block, like app_name.
     */
    public static final int exit_confirm;
    public static final int exit = 2131034236;
    
    /**
     * Each promoted app gets a code, link entries and a promo name. Only eyemakeupfun and
     * fashionglasses have a gpfull entry.
     */
    public static final int eyemakeupfun_code = 2131034144;
    public static final int eyemakeupfun_gp_url = 2131034145;
    public static final int eyemakeupfun_gpfree_url = 2131034147;
    /**
     * Ids do not follow the listing order: gpfull is 2131034146 but gpfree, listed first, is
     * 2131034147. Do not derive one id from another.
     */
    public static final int eyemakeupfun_gpfull_url = 2131034146;
    public static final int eyemakeupfun_cn_url = 2131034148;
    public static final int eyemakeupfun_promo_name = 2131034215;
    
    public static final int fashionglasses_code = 2131034149;
    public static final int fashionglasses_gp_url = 2131034150;
    public static final int fashionglasses_gpfree_url = 2131034152;
    public static final int fashionglasses_gpfull_url = 2131034151;
    public static final int fashionglasses_cn_url = 2131034153;
    public static final int fashionglasses_promo_name = 2131034216;
    
    /**
     * From here on, the app groups have no gpfull entry. Code that picks a link per app must
     * handle that case.
     */
    public static final int imakeup_code = 2131034154;
    public static final int imakeup_gp_url = 2131034155;
    public static final int imakeup_gpfree_url = 2131034156;
    public static final int imakeup_cn_url = 2131034157;
    public static final int imakeup_promo_name = 2131034217;
    
    public static final int artcamera_code = 2131034158;
    public static final int artcamera_gp_url = 2131034159;
    public static final int artcamera_gpfree_url = 2131034160;
    public static final int artcamera_cn_url = 2131034161;
    public static final int artcamera_promo_name = 2131034218;
    
    public static final int thirdeye_code = 2131034162;
    public static final int thirdeye_gp_url = 2131034163;
    public static final int thirdeye_gpfree_url = 2131034164;
    public static final int thirdeye_cn_url = 2131034165;
    public static final int thirdeye_promo_name = 2131034219;
    
    public static final int catcamera_code = 2131034166;
    public static final int catcamera_gp_url = 2131034167;
    public static final int catcamera_gpfree_url = 2131034168;
    public static final int catcamera_cn_url = 2131034169;
    public static final int catcamera_promo_name = 2131034220;
    
    /**
     * Screen text: intro, help and contact pages, the names of the feature categories, and labels
     * for buying, downloading, menus and licensing prompts.
     */
    public static final int intro = 2131034210;
    public static final int start = 2131034209;
    public static final int step = 2131034208;
    public static final int welcome = 2131034207;
    public static final int help = 2131034206;
    public static final int contact = 2131034205;
    public static final int eyeshadows = 2131034222;
    public static final int eyelashes = 2131034223;
    public static final int eyebrows = 2131034224;
    public static final int contactlenses = 2131034225;
    public static final int funglasses = 2131034226;
    public static final int emotions = 2131034227;
    public static final int heads = 2131034228;
    public static final int superlights = 2131034230;
    public static final int hairstyles = 2131034229;
    public static final int promo_url = 2131034221;
    public static final int buy = 2131034234;
    public static final int download = 2131034213;
    public static final int close = 2131034214;
    public static final int menu = 2131034183;
    public static final int reset = 2131034184;
    public static final int arts = 2131034231;
    public static final int full_version = 2131034211;
    public static final int full_version_short = 2131034212;
    public static final int unlicensed_msg = 2131034232;
    public static final int unlicensed_retry = 2131034233;
    public static final int retry = 2131034235;
    
    /**
     * Error messages, each an id of the kind Prefs.showToast takes as its resourceId.
     */
    public static final int no_camera = 2131034185;
    public static final int no_sdcard = 2131034186;
    public static final int no_space = 2131034187;
    public static final int no_photo = 2131034188;
    public static final int no_internet = 2131034189;
    public static final int no_memory = 2131034190;
    public static final int no_mail_client = 2131034199;
    public static final int no_weibo_client = 2131034200;
    
    /**
     * Save and share targets, followed by the success messages and the title and body for sharing.
     */
    public static final int save_local = 2131034192;
    public static final int save_email = 2131034193;
    public static final int save_facebook = 2131034194;
    public static final int save_twitter = 2131034195;
    public static final int save_weibo = 2131034196;
    public static final int save_wechat = 2131034197;
    public static final int save_other = 2131034198;
    public static final int saved_successfully = 2131034201;
    public static final int published_successfully = 2131034202;
    public static final int share_title = 2131034203;
    public static final int share_body = 2131034204;

    static {
        // The static block runs once when the class is initialized, and only then do these two
        // fields hold their values.
        app_name = 2131034180;
        exit_confirm = 2131034191;
    }
}
