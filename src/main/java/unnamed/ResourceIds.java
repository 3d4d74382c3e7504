/*
 * Maps 650 names of views, layout parts and layout attribute values to int ids, with no methods
 * and no changing state. The values form one unbroken run from 2131230720 to 2131231369, rising by
 * one per field. The fields are listed by name in character-code order, so every name starting
 * with an uppercase letter comes before the lowercase ones. Each field is a compile-time constant,
 * so Java copies its value into every class that reads it, and a changed value reaches those
 * classes only after they are recompiled. The same property lets the fields serve as switch case
 * labels, where two labels with equal values would be rejected.
 */
package unnamed;

// Resource ids of the app's views and layout attributes.
@SuppressWarnings("all")
public final class ResourceIds {
  /**
   * Smallest value in the table. Each later field equals this value plus its position counted from
   * zero, so Accordion on the next line is 2131230720 + 1 = 2131230721 and the last field, wvCek,
   * is 2131230720 + 649.
   */
  public static final int ALT = 2131230720;

  public static final int Accordion = 2131230721;

  public static final int Background2Foreground = 2131230722;

  /**
   * CTRL sorts between Background2Foreground and CubeIn because 'T' (code 84) is lower than 'u'
   * (117). Character codes, not case-insensitive alphabet order, decide placement, which is why
   * all-caps and capitalized names are interleaved at the top.
   */
  public static final int CTRL = 2131230723;

  public static final int CubeIn = 2131230724;

  /**
   * Legal as a field name only because of the capital D, since lowercase default is a Java
   * keyword. Java names are case-sensitive, so this id is reached only by the spelling Default.
   */
  public static final int Default = 2131230725;

  public static final int DepthPage = 2131230726;

  /**
   * Placed before Fade because the second characters compare as 'U' (85) against 'a' (97). The
   * same order puts FlipHorizontal and FlipPage after Fade, at 2131230729 and 2131230730.
   */
  public static final int FUNCTION = 2131230727;

  public static final int Fade = 2131230728;

  public static final int FlipHorizontal = 2131230729;

  public static final int FlipPage = 2131230730;

  public static final int Foreground2Background = 2131230731;

  /**
   * A separate constant from lottieAnim further down. The two names differ only in the case of the
   * first letter, and their values differ by 292 (2131230732 against 2131231024). A reference
   * using the wrong casing therefore resolves to a different id without any compile error.
   */
  public static final int LottieAnim = 2131230732;

  public static final int META = 2131230733;

  public static final int RotateDown = 2131230734;

  public static final int RotateUp = 2131230735;

  public static final int SHIFT = 2131230736;

  public static final int SYM = 2131230737;

  public static final int Stack = 2131230738;

  public static final int Tablet = 2131230739;

  public static final int Tanggal = 2131230740;

  public static final int ZoomIn = 2131230741;

  public static final int ZoomOut = 2131230742;

  /**
   * Last of the names starting with an uppercase letter. The next field, action0, follows at
   * 2131230744 because every lowercase letter has a higher character code than every uppercase
   * one.
   */
  public static final int ZoomOutSlide = 2131230743;

  /**
   * Precedes action_bar because the digit '0' (48) sorts before the underscore (95). The seven
   * action_bar fields that follow run from 2131230745 to 2131230751.
   */
  public static final int action0 = 2131230744;

  public static final int action_bar = 2131230745;

  public static final int action_bar_activity_content = 2131230746;

  public static final int action_bar_container = 2131230747;

  public static final int action_bar_root = 2131230748;

  public static final int action_bar_spinner = 2131230749;

  public static final int action_bar_subtitle = 2131230750;

  public static final int action_bar_title = 2131230751;

  public static final int action_container = 2131230752;

  public static final int action_context_bar = 2131230753;

  public static final int action_divider = 2131230754;

  public static final int action_image = 2131230755;

  public static final int action_menu_divider = 2131230756;

  public static final int action_menu_presenter = 2131230757;

  public static final int action_mode_bar = 2131230758;

  public static final int action_mode_bar_stub = 2131230759;

  public static final int action_mode_close_button = 2131230760;

  public static final int action_notifikasi = 2131230761;

  public static final int action_refrash = 2131230762;

  public static final int action_text = 2131230763;

  /**
   * Comes after action_text rather than next to action0, because the underscore (95) sorts below
   * 's' (115). So 2131230764 here follows 2131230763 just above.
   */
  public static final int actions = 2131230764;

  public static final int activity_chooser_view_content = 2131230765;

  public static final int add = 2131230766;

  public static final int adjust_height = 2131230767;

  public static final int adjust_width = 2131230768;

  public static final int alertTitle = 2131230769;

  public static final int alignBounds = 2131230770;

  public static final int alignMargins = 2131230771;

  public static final int all = 2131230772;

  public static final int always = 2131230773;

  /**
   * Starts a run of four ids, 2131230774 to 2131230777, ending with animation_view4. The
   * unnumbered name takes the lowest value, and adding 1 to animation_view4 reaches animator, not
   * a fifth animation view.
   */
  public static final int animation_view = 2131230774;

  public static final int animation_view2 = 2131230775;

  public static final int animation_view3 = 2131230776;

  public static final int animation_view4 = 2131230777;

  public static final int animator = 2131230778;

  public static final int animator_end = 2131230779;

  public static final int appbar = 2131230780;

  public static final int arrow_end = 2131230781;

  public static final int arrow_start = 2131230782;

  public static final int async = 2131230783;

  public static final int auto = 2131230784;

  public static final int barrier = 2131230785;

  public static final int beginning = 2131230786;

  public static final int blocking = 2131230787;

  public static final int bottom = 2131230788;

  public static final int bottomBarPulsa = 2131230789;

  /**
   * Names beginning btn followed by an uppercase letter all come before the btn_ names, since
   * every uppercase letter sorts below the underscore. That is why btnVerifikasiAndroid at
   * 2131230820 sits directly before btn_delete at 2131230821.
   */
  public static final int btnBatal = 2131230790;

  public static final int btnBatalD = 2131230791;

  public static final int btnByrLangsung = 2131230792;

  public static final int btnCek = 2131230793;

  public static final int btnCetakCek = 2131230794;

  public static final int btnCetakHistory = 2131230795;

  public static final int btnDaftar = 2131230796;

  public static final int btnDetail = 2131230797;

  public static final int btnIsiSaldo = 2131230798;

  public static final int btnKirim = 2131230799;

  public static final int btnKirimD = 2131230800;

  public static final int btnLanjut = 2131230801;

  public static final int btnMCHeader = 2131230802;

  public static final int btnMasuk = 2131230803;

  public static final int btnMinta = 2131230804;

  public static final int btnNotifBaca = 2131230805;

  public static final int btnNotifBelum = 2131230806;

  public static final int btnNotifSemua = 2131230807;

  public static final int btnOperatorDialog = 2131230808;

  public static final int btnOpr = 2131230809;

  public static final int btnPKchange = 2131230810;

  /**
   * Follows btnPKchange (2131230810) because, at the fifth character, 'K' (75) sorts below 'a'
   * (97). The two names are unrelated ids one apart.
   */
  public static final int btnParalel = 2131230811;

  public static final int btnPrintFile = 2131230812;

  public static final int btnQRCode = 2131230813;

  public static final int btnSimpan = 2131230814;

  public static final int btnSimpan2 = 2131230815;

  public static final int btnSpiner = 2131230816;

  public static final int btnStatusDialog = 2131230817;

  public static final int btnTanggalDialog = 2131230818;

  public static final int btnTransferSaldo = 2131230819;

  public static final int btnVerifikasiAndroid = 2131230820;

  /**
   * Opens the eleven btn_ ids, 2131230821 to 2131230831, which follow name order rather than digit
   * order. btn_eight is 2131230822 and btn_zero is 2131230831, so a digit cannot be turned into
   * its button id by adding it to btn_zero or btn_one.
   */
  public static final int btn_delete = 2131230821;

  public static final int btn_eight = 2131230822;

  public static final int btn_five = 2131230823;

  public static final int btn_four = 2131230824;

  public static final int btn_nine = 2131230825;

  public static final int btn_one = 2131230826;

  public static final int btn_seven = 2131230827;

  public static final int btn_six = 2131230828;

  public static final int btn_three = 2131230829;

  public static final int btn_two = 2131230830;

  /**
   * Largest of the digit button ids. btn_zero + 1 gives 2131230832, which is bubble, and btn_one
   * (2131230826) + 1 gives btn_seven, so any mapping from digit to id has to name each constant.
   */
  public static final int btn_zero = 2131230831;

  public static final int bubble = 2131230832;

  public static final int buttonConnect = 2131230833;

  public static final int buttonPanel = 2131230834;

  public static final int button_scan = 2131230835;

  public static final int cancel = 2131230836;

  public static final int cancel_action = 2131230837;

  public static final int cardView = 2131230838;

  public static final int cardView2 = 2131230839;

  public static final int cardView3 = 2131230840;

  /**
   * Distinct from cardView (2131230838). The underscore spelling sorts after cardView3 because 'V'
   * (86) is below '_' (95), giving 2131230841, three above cardView.
   */
  public static final int card_view = 2131230841;

  public static final int center = 2131230842;

  public static final int center_horizontal = 2131230843;

  public static final int center_vertical = 2131230844;

  public static final int chains = 2131230845;

  public static final int chat_list = 2131230846;

  public static final int checkbox = 2131230847;

  public static final int chkHPPelanggan = 2131230848;

  public static final int chronometer = 2131230849;

  public static final int circular = 2131230850;

  public static final int clip_horizontal = 2131230851;

  public static final int clip_vertical = 2131230852;

  public static final int close = 2131230853;

  public static final int collapseActionView = 2131230854;

  public static final int container = 2131230855;

  public static final int content = 2131230856;

  public static final int contentPanel = 2131230857;

  public static final int coordinator = 2131230858;

  public static final int custom = 2131230859;

  public static final int customPanel = 2131230860;

  public static final int cvNotif = 2131230861;

  public static final int cvStatusHistoryTrx = 2131230862;

  public static final int daimajia_indicator_wrapper = 2131230863;

  public static final int daimajia_slider_image = 2131230864;

  public static final int daimajia_slider_viewpager = 2131230865;

  public static final int dark = 2131230866;

  /**
   * Some date picker ids have their _end partner just one higher: day is 2131230867 and day_end
   * 2131230868, and the same holds for header and for year. Month at 2131230874 and month_end at
   * 2131230879 are five apart, so no fixed offset maps a field to its _end form.
   */
  public static final int date_picker_day = 2131230867;

  public static final int date_picker_day_end = 2131230868;

  public static final int date_picker_duration_days = 2131230869;

  public static final int date_picker_duration_days_et = 2131230870;

  public static final int date_picker_duration_layout = 2131230871;

  public static final int date_picker_header = 2131230872;

  public static final int date_picker_header_end = 2131230873;

  public static final int date_picker_month = 2131230874;

  public static final int date_picker_month_and_day = 2131230875;

  /**
   * The digit suffix sorts before the underscore. So month_and_day1 (2131230876) lands between
   * month_and_day (2131230875) and month_and_day_end (2131230877).
   */
  public static final int date_picker_month_and_day1 = 2131230876;

  public static final int date_picker_month_and_day_end = 2131230877;

  public static final int date_picker_month_and_day_end1 = 2131230878;

  public static final int date_picker_month_end = 2131230879;

  public static final int date_picker_year = 2131230880;

  public static final int date_picker_year_end = 2131230881;

  public static final int day_picker_selected_date_layout = 2131230882;

  public static final int day_picker_selected_date_layout_end = 2131230883;

  public static final int decor_content_parent = 2131230884;

  public static final int default_activity_button = 2131230885;

  public static final int default_bottom_left_indicator = 2131230886;

  public static final int default_bottom_right_indicator = 2131230887;

  public static final int default_center_bottom_indicator = 2131230888;

  public static final int default_center_top_indicator = 2131230889;

  public static final int default_center_top_left_indicator = 2131230890;

  public static final int default_center_top_right_indicator = 2131230891;

  public static final int description = 2131230892;

  public static final int description_layout = 2131230893;

  public static final int design_bottom_sheet = 2131230894;

  public static final int design_menu_item_action_area = 2131230895;

  public static final int design_menu_item_action_area_stub = 2131230896;

  public static final int design_menu_item_text = 2131230897;

  public static final int design_navigation_view = 2131230898;

  public static final int dialpad = 2131230899;

  public static final int dimensions = 2131230900;

  public static final int direct = 2131230901;

  public static final int disableHome = 2131230902;

  public static final int done_background = 2131230903;

  public static final int down = 2131230904;

  public static final int drawer_layout = 2131230905;

  public static final int dynamic = 2131230906;

  public static final int edit_query = 2131230907;

  /**
   * edt1 through edt6 are the consecutive values 2131230908 to 2131230913, so edt1 + (n - 1) gives
   * edtN only for n from 1 to 6. One more step reaches edtAlamatOutlet at 2131230914.
   */
  public static final int edt1 = 2131230908;

  public static final int edt2 = 2131230909;

  public static final int edt3 = 2131230910;

  public static final int edt4 = 2131230911;

  public static final int edt5 = 2131230912;

  public static final int edt6 = 2131230913;

  public static final int edtAlamatOutlet = 2131230914;

  public static final int edtBaris1 = 2131230915;

  public static final int edtBaris2 = 2131230916;

  public static final int edtBaris3 = 2131230917;

  public static final int edtHP = 2131230918;

  public static final int edtHPDialog = 2131230919;

  public static final int edtHPOutlet = 2131230920;

  public static final int edtIdReseller = 2131230921;

  public static final int edtIndexD = 2131230922;

  public static final int edtJumlah = 2131230923;

  public static final int edtLebarKertas = 2131230924;

  public static final int edtNamaOutlet = 2131230925;

  public static final int edtNomor = 2131230926;

  public static final int edtNomor2 = 2131230927;

  public static final int edtNomor3 = 2131230928;

  public static final int edtNomorTS = 2131230929;

  public static final int edtPesan = 2131230930;

  public static final int edtPinD = 2131230931;

  public static final int edtPwdLock = 2131230932;

  public static final int edtRegAlamat = 2131230933;

  public static final int edtRegNama = 2131230934;

  public static final int edtRegPin = 2131230935;

  public static final int edtRegdAlamat = 2131230936;

  public static final int edtRegdHP = 2131230937;

  public static final int edtRegdID = 2131230938;

  public static final int edtRegdNama = 2131230939;

  public static final int edtRegdPinKonfirm = 2131230940;

  public static final int edtRegdSelisih = 2131230941;

  public static final int edtTiPwd = 2131230942;

  public static final int edtTiPwdKonfirmasi = 2131230943;

  public static final int edtTiPwdOld = 2131230944;

  /**
   * Follows edtTiPwdOld (2131230944) because lowercase 'd' sorts after every uppercase letter. So
   * the edtdc names and edtiNomor close the edt group, at 2131230945 to 2131230948.
   */
  public static final int edtdcAdm = 2131230945;

  public static final int edtdcTag = 2131230946;

  public static final int edtdcTtag = 2131230947;

  public static final int edtiNomor = 2131230948;

  public static final int elevated = 2131230949;

  public static final int end = 2131230950;

  public static final int end_padder = 2131230951;

  public static final int enterAlways = 2131230952;

  public static final int enterAlwaysCollapsed = 2131230953;

  public static final int exitUntilCollapsed = 2131230954;

  public static final int expand_activities_button = 2131230955;

  public static final int expanded_menu = 2131230956;

  public static final int fabContact = 2131230957;

  /**
   * fabFilter and fabFilter2 are adjacent (2131230958, 2131230959). fab_expand_menu_button and
   * fab_label come after them because the underscore sorts above every uppercase letter.
   */
  public static final int fabFilter = 2131230958;

  public static final int fabFilter2 = 2131230959;

  public static final int fab_expand_menu_button = 2131230960;

  public static final int fab_label = 2131230961;

  public static final int fill = 2131230962;

  public static final int fill_horizontal = 2131230963;

  public static final int fill_vertical = 2131230964;

  public static final int filled = 2131230965;

  public static final int fixed = 2131230966;

  public static final int flat = 2131230967;

  public static final int footerView = 2131230968;

  public static final int forever = 2131230969;

  public static final int frame_container = 2131230970;

  public static final int fullscreen_content = 2131230971;

  public static final int fullscreen_content_controls = 2131230972;

  public static final int ghost_view = 2131230973;

  public static final int glide_custom_view_target_tag = 2131230974;

  public static final int gone = 2131230975;

  public static final int group_divider = 2131230976;

  public static final int groups = 2131230977;

  public static final int home = 2131230978;

  public static final int homeAsUp = 2131230979;

  public static final int horizontal = 2131230980;

  public static final int hyphen = 2131230981;

  public static final int iBtnKontakTS = 2131230982;

  public static final int icon = 2131230983;

  public static final int icon_group = 2131230984;

  public static final int icon_only = 2131230985;

  public static final int ifRoom = 2131230986;

  public static final int image = 2131230987;

  /**
   * imageView2 and imageView6 hold the consecutive values 2131230988 and 2131230989 even though
   * their suffixes differ by four. A suffix never sets how far an id is from its neighbours.
   */
  public static final int imageView2 = 2131230988;

  public static final int imageView6 = 2131230989;

  public static final int imgBack = 2131230990;

  public static final int imgBerita = 2131230991;

  public static final int imgIcon = 2131230992;

  public static final int imgIndikator = 2131230993;

  public static final int imgLogNav = 2131230994;

  public static final int imgLogo = 2131230995;

  public static final int imgNew = 2131230996;

  public static final int imgOpr = 2131230997;

  public static final int imgQrCode = 2131230998;

  public static final int info = 2131230999;

  public static final int input_edit_text = 2131231000;

  public static final int input_frame = 2131231001;

  public static final int invisible = 2131231002;

  public static final int italic = 2131231003;

  public static final int item_touch_helper_previous_elevation = 2131231004;

  public static final int labeled = 2131231005;

  public static final int largeLabel = 2131231006;

  public static final int lavProgress = 2131231007;

  public static final int layout_container = 2131231008;

  public static final int left = 2131231009;

  public static final int light = 2131231010;

  /**
   * line1 and line3 are adjacent at 2131231011 and 2131231012 with no line2 between them. Values
   * are packed by the names present, not reserved by suffix.
   */
  public static final int line1 = 2131231011;

  public static final int line3 = 2131231012;

  public static final int linearLayout = 2131231013;

  public static final int list = 2131231014;

  public static final int listMode = 2131231015;

  public static final int list_item = 2131231016;

  public static final int lo_progress = 2131231017;

  public static final int loadMoreLayout = 2131231018;

  public static final int loadMoreProgressBar = 2131231019;

  public static final int loadMoreText = 2131231020;

  public static final int loading = 2131231021;

  public static final int loading_bar = 2131231022;

  public static final int log = 2131231023;

  /**
   * Lowercase counterpart of LottieAnim, 292 above that field at 2131231024. Both compile anywhere
   * an int is accepted, so the compiler cannot tell which one a caller meant.
   */
  public static final int lottieAnim = 2131231024;

  public static final int lottie_layer_name = 2131231025;

  public static final int ltiRead = 2131231026;

  public static final int lyBonus = 2131231027;

  public static final int lyHide = 2131231028;

  public static final int lyKosong = 2131231029;

  public static final int lyMenu = 2131231030;

  public static final int lyNoPelanggan = 2131231031;

  public static final int lyNominal = 2131231032;

  public static final int lyPoint = 2131231033;

  public static final int lySaldo = 2131231034;

  public static final int masked = 2131231035;

  /**
   * The three md_buttonDefault ids run Negative 2131231036, Neutral 2131231037, Positive
   * 2131231038. That order comes from the names alone and carries no ranking between the buttons.
   */
  public static final int md_buttonDefaultNegative = 2131231036;

  public static final int md_buttonDefaultNeutral = 2131231037;

  public static final int md_buttonDefaultPositive = 2131231038;

  public static final int md_content = 2131231039;

  public static final int md_contentListViewFrame = 2131231040;

  public static final int md_contentRecyclerView = 2131231041;

  public static final int md_contentScrollView = 2131231042;

  public static final int md_control = 2131231043;

  public static final int md_customViewFrame = 2131231044;

  public static final int md_icon = 2131231045;

  public static final int md_label = 2131231046;

  public static final int md_minMax = 2131231047;

  public static final int md_promptCheckbox = 2131231048;

  public static final int md_root = 2131231049;

  public static final int md_title = 2131231050;

  public static final int md_titleFrame = 2131231051;

  public static final int media_actions = 2131231052;

  public static final int message = 2131231053;

  public static final int message_text_view = 2131231054;

  public static final int middle = 2131231055;

  public static final int mini = 2131231056;

  public static final int month_text_view = 2131231057;

  public static final int mtrl_child_content_container = 2131231058;

  public static final int mtrl_internal_children_alpha_tag = 2131231059;

  public static final int multiply = 2131231060;

  public static final int myWebView = 2131231061;

  public static final int myWebView2 = 2131231062;

  /**
   * Fourteen nav_ ids run with no gap from 2131231063 here to nav_web at 2131231076.
   * navigation_Akun at 2131231077 then begins the navigation_ names.
   */
  public static final int nav_data = 2131231063;

  public static final int nav_harga = 2131231064;

  public static final int nav_keluar = 2131231065;

  public static final int nav_lainnya = 2131231066;

  public static final int nav_noterdaftar = 2131231067;

  public static final int nav_pengaturan = 2131231068;

  public static final int nav_reguler = 2131231069;

  public static final int nav_sms = 2131231070;

  public static final int nav_telepon = 2131231071;

  public static final int nav_tentang = 2131231072;

  public static final int nav_transfer = 2131231073;

  public static final int nav_view = 2131231074;

  public static final int nav_voucher = 2131231075;

  public static final int nav_web = 2131231076;

  /**
   * Sorts before navigation_chat because uppercase 'A' (65) is below lowercase 'c' (99). A
   * mixed-case name can therefore land at the front of a group that is otherwise lowercase.
   */
  public static final int navigation_Akun = 2131231077;

  public static final int navigation_chat = 2131231078;

  public static final int navigation_dashboard = 2131231079;

  public static final int navigation_header_container = 2131231080;

  public static final int navigation_home = 2131231081;

  public static final int navigation_notifications = 2131231082;

  public static final int navigation_pesan = 2131231083;

  public static final int never = 2131231084;

  public static final int new_devices = 2131231085;

  public static final int none = 2131231086;

  public static final int normal = 2131231087;

  public static final int notification_background = 2131231088;

  public static final int notification_main_column = 2131231089;

  public static final int notification_main_column_container = 2131231090;

  public static final int ok = 2131231091;

  public static final int outline = 2131231092;

  public static final int oval = 2131231093;

  public static final int packed = 2131231094;

  public static final int paired_devices = 2131231095;

  public static final int parallax = 2131231096;

  public static final int parent = 2131231097;

  public static final int parentPanel = 2131231098;

  public static final int parent_matrix = 2131231099;

  public static final int parentlayout = 2131231100;

  public static final int percent = 2131231101;

  public static final int pin = 2131231102;

  public static final int progressBar1 = 2131231103;

  public static final int progress_circular = 2131231104;

  public static final int progress_horizontal = 2131231105;

  public static final int pullLoadMoreRecyclerView = 2131231106;

  public static final int radio = 2131231107;

  /**
   * rd0 to rd3 hold 2131231108 to 2131231111, so rd0 + n equals rdN for n from 0 to 3. n = 4 gives
   * rdBayar, not a fifth radio id, and the relation depends on these four values staying
   * consecutive.
   */
  public static final int rd0 = 2131231108;

  public static final int rd1 = 2131231109;

  public static final int rd2 = 2131231110;

  public static final int rd3 = 2131231111;

  public static final int rdBayar = 2131231112;

  public static final int rdCash = 2131231113;

  public static final int rdHutang = 2131231114;

  public static final int rdgRadio = 2131231115;

  public static final int rect = 2131231116;

  public static final int recycler_view = 2131231117;

  public static final int remote_device = 2131231118;

  public static final int restart = 2131231119;

  public static final int reverse = 2131231120;

  public static final int right = 2131231121;

  public static final int right_icon = 2131231122;

  public static final int right_side = 2131231123;

  public static final int rooster_chat_view = 2131231124;

  public static final int rtlSlide = 2131231125;

  public static final int rvInfoTerkini = 2131231126;

  public static final int rvMenuUtama = 2131231127;

  public static final int rvNotifikasi = 2131231128;

  public static final int rvView = 2131231129;

  public static final int rvView2 = 2131231130;

  public static final int save_image_matrix = 2131231131;

  public static final int save_non_transition_alpha = 2131231132;

  public static final int save_scale_type = 2131231133;

  public static final int screen = 2131231134;

  public static final int scroll = 2131231135;

  public static final int scrollIndicatorDown = 2131231136;

  public static final int scrollIndicatorUp = 2131231137;

  public static final int scrollView = 2131231138;

  public static final int scrollable = 2131231139;

  public static final int searchBox = 2131231140;

  public static final int search_badge = 2131231141;

  public static final int search_bar = 2131231142;

  public static final int search_button = 2131231143;

  public static final int search_close_btn = 2131231144;

  public static final int search_edit_frame = 2131231145;

  public static final int search_go_btn = 2131231146;

  public static final int search_mag_icon = 2131231147;

  public static final int search_plate = 2131231148;

  public static final int search_src_text = 2131231149;

  public static final int search_voice_btn = 2131231150;

  public static final int select_dialog_listview = 2131231151;

  public static final int selected = 2131231152;

  public static final int sendButton = 2131231153;

  public static final int sender_text_view = 2131231154;

  public static final int shortcut = 2131231155;

  public static final int showCustom = 2131231156;

  public static final int showHome = 2131231157;

  public static final int showTitle = 2131231158;

  public static final int slide_berita = 2131231159;

  public static final int smallLabel = 2131231160;

  public static final int snackbar_action = 2131231161;

  public static final int snackbar_text = 2131231162;

  public static final int snap = 2131231163;

  public static final int snapMargins = 2131231164;

  public static final int spacer = 2131231165;

  public static final int spinerTitle = 2131231166;

  public static final int split_action_bar = 2131231167;

  public static final int spread = 2131231168;

  public static final int spread_inside = 2131231169;

  public static final int srTiket = 2131231170;

  public static final int src_atop = 2131231171;

  public static final int src_in = 2131231172;

  public static final int src_over = 2131231173;

  /**
   * ss, ss1 and ss2 are 2131231174 to 2131231176. The bare name is lowest because a name sorts
   * before any longer name it is a prefix of.
   */
  public static final int ss = 2131231174;

  public static final int ss1 = 2131231175;

  public static final int ss2 = 2131231176;

  public static final int standard = 2131231177;

  public static final int start = 2131231178;

  public static final int status_bar_latest_event_content = 2131231179;

  public static final int stretch = 2131231180;

  public static final int submenuarrow = 2131231181;

  public static final int submit_area = 2131231182;

  /**
   * swRefrash sorts before swipeRefreshLayout because 'R' (82) is below 'i' (105). The two are
   * separate ids, 2131231183 and 2131231184.
   */
  public static final int swRefrash = 2131231183;

  public static final int swipeRefreshLayout = 2131231184;

  public static final int swtLocalPwd = 2131231185;

  public static final int swtUsedPINTrx = 2131231186;

  public static final int tabLayout = 2131231187;

  public static final int tabMode = 2131231188;

  public static final int tag_transition_group = 2131231189;

  public static final int tag_unhandled_key_event_manager = 2131231190;

  public static final int tag_unhandled_key_listeners = 2131231191;

  public static final int text = 2131231192;

  public static final int text1 = 2131231193;

  public static final int text2 = 2131231194;

  public static final int textSpacerNoButtons = 2131231195;

  public static final int textSpacerNoTitle = 2131231196;

  public static final int textStart = 2131231197;

  /**
   * The textView ids follow name order, not the numeric order of their suffixes. textView10 is
   * 2131231199, right after this field, while textView3 is 2131231206, so textView + 3 yields
   * textView12 (2131231201) rather than textView3.
   */
  public static final int textView = 2131231198;

  public static final int textView10 = 2131231199;

  public static final int textView11 = 2131231200;

  public static final int textView12 = 2131231201;

  public static final int textView19 = 2131231202;

  public static final int textView20 = 2131231203;

  public static final int textView21 = 2131231204;

  public static final int textView22 = 2131231205;

  public static final int textView3 = 2131231206;

  public static final int textView4 = 2131231207;

  public static final int textView5 = 2131231208;

  public static final int textView6 = 2131231209;

  public static final int textView61 = 2131231210;

  public static final int textView62 = 2131231211;

  public static final int textView63 = 2131231212;

  public static final int textView7 = 2131231213;

  public static final int textView8 = 2131231214;

  public static final int textView9 = 2131231215;

  public static final int textView91 = 2131231216;

  public static final int textView92 = 2131231217;

  public static final int textView93 = 2131231218;

  public static final int textView94 = 2131231219;

  /**
   * Last of the textView group, at 2131231220. text_input_password_toggle follows at 2131231221
   * because the underscore sorts above 'V' (86).
   */
  public static final int textView96 = 2131231220;

  public static final int text_input_password_toggle = 2131231221;

  public static final int text_section = 2131231222;

  public static final int text_view = 2131231223;

  public static final int textinput_counter = 2131231224;

  public static final int textinput_error = 2131231225;

  public static final int textinput_helper_text = 2131231226;

  public static final int tglbtnMenu = 2131231227;

  public static final int time = 2131231228;

  public static final int timestamp_text_view = 2131231229;

  public static final int title = 2131231230;

  public static final int titleDividerNoCustom = 2131231231;

  public static final int title_new_devices = 2131231232;

  public static final int title_paired_devices = 2131231233;

  public static final int title_template = 2131231234;

  public static final int toggle_button_section = 2131231235;

  public static final int toolbar = 2131231236;

  public static final int top = 2131231237;

  public static final int topPanel = 2131231238;

  public static final int touch_outside = 2131231239;

  public static final int transition_current_scene = 2131231240;

  public static final int transition_layout_save = 2131231241;

  public static final int transition_position = 2131231242;

  public static final int transition_scene_layoutid_cache = 2131231243;

  public static final int transition_transform = 2131231244;

  /**
   * First of the tv names, at 2131231245. As in the btn group, every tv name followed by an
   * uppercase letter comes before tv_duration and tv_duration_day, which close the group.
   */
  public static final int tvAlamatAkun = 2131231245;

  public static final int tvAlamats = 2131231246;

  public static final int tvBack = 2131231247;

  public static final int tvBarCode = 2131231248;

  public static final int tvBonus = 2131231249;

  public static final int tvCaption = 2131231250;

  public static final int tvDenom = 2131231251;

  public static final int tvDenomHistory = 2131231252;

  public static final int tvDownlineAkun = 2131231253;

  public static final int tvError = 2131231254;

  public static final int tvGAkun = 2131231255;

  public static final int tvGVAkun = 2131231256;

  public static final int tvHapus = 2131231257;

  public static final int tvHarga = 2131231258;

  public static final int tvHutangAkun = 2131231259;

  public static final int tvHutangM = 2131231260;

  /**
   * tvIDrs and tvIdRsAkun are distinct names that differ in case at the fourth character. 'D' (68)
   * sorts before 'd' (100), giving 2131231261 and 2131231262.
   */
  public static final int tvIDrs = 2131231261;

  public static final int tvIdRsAkun = 2131231262;

  public static final int tvIndexD = 2131231263;

  public static final int tvInfo = 2131231264;

  public static final int tvJDownlineM = 2131231265;

  public static final int tvJID = 2131231266;

  public static final int tvJumah = 2131231267;

  public static final int tvKarakter = 2131231268;

  public static final int tvKet = 2131231269;

  public static final int tvKet2 = 2131231270;

  public static final int tvKetD = 2131231271;

  public static final int tvKetJid = 2131231272;

  public static final int tvKodeD = 2131231273;

  public static final int tvKodeM = 2131231274;

  public static final int tvKodeNnama = 2131231275;

  public static final int tvKontak = 2131231276;

  public static final int tvKontak2 = 2131231277;

  public static final int tvLDenom = 2131231278;

  public static final int tvLHarga = 2131231279;

  public static final int tvLabelTujuan = 2131231280;

  public static final int tvLihatSemua = 2131231281;

  public static final int tvMintraDialog = 2131231282;

  public static final int tvNamaAgen = 2131231283;

  public static final int tvNamaD = 2131231284;

  public static final int tvNamaM = 2131231285;

  public static final int tvNamaRsAkun = 2131231286;

  public static final int tvNo = 2131231287;

  public static final int tvNoM = 2131231288;

  public static final int tvNoUrut = 2131231289;

  public static final int tvNoUrutD = 2131231290;

  public static final int tvNominalD = 2131231291;

  public static final int tvNomor = 2131231292;

  public static final int tvNomorHistory = 2131231293;

  public static final int tvOperator = 2131231294;

  public static final int tvOpr = 2131231295;

  public static final int tvOprHistory = 2131231296;

  public static final int tvPengirim = 2131231297;

  public static final int tvPengirimHistory = 2131231298;

  public static final int tvPesan = 2131231299;

  public static final int tvPoint = 2131231300;

  public static final int tvPointM = 2131231301;

  public static final int tvRebatAkun = 2131231302;

  public static final int tvRebatM = 2131231303;

  public static final int tvRuning = 2131231304;

  public static final int tvRuning2 = 2131231305;

  public static final int tvSAkun = 2131231306;

  public static final int tvSVAkun = 2131231307;

  /**
   * Five tvSaldo ids run from 2131231308 to 2131231312 with the bare name first. The suffixes
   * Akun, D, History and M follow in character-code order.
   */
  public static final int tvSaldo = 2131231308;

  public static final int tvSaldoAkun = 2131231309;

  public static final int tvSaldoD = 2131231310;

  public static final int tvSaldoHistory = 2131231311;

  public static final int tvSaldoM = 2131231312;

  public static final int tvService = 2131231313;

  public static final int tvSnHistory = 2131231314;

  public static final int tvStatus = 2131231315;

  public static final int tvStatusDialog = 2131231316;

  public static final int tvStatusHistory = 2131231317;

  public static final int tvStatusHistoryTrx = 2131231318;

  public static final int tvSubTitle = 2131231319;

  public static final int tvTAkun = 2131231320;

  public static final int tvTVAkun = 2131231321;

  public static final int tvTanggal = 2131231322;

  public static final int tvTanggalD = 2131231323;

  public static final int tvTanggalDialog = 2131231324;

  public static final int tvTerbilang = 2131231325;

  public static final int tvTglHistory = 2131231326;

  public static final int tvTglPesan = 2131231327;

  public static final int tvTglSelesai = 2131231328;

  public static final int tvTiket = 2131231329;

  public static final int tvTimer = 2131231330;

  public static final int tvTitle = 2131231331;

  /**
   * Separate from tvTimer two entries earlier (2131231330 against 2131231332). tvTitle falls
   * between them since 'i' sorts below 'm' right after tvT, so each spelling must be used exactly
   * as written.
   */
  public static final int tvTmer = 2131231332;

  public static final int tvTunggu = 2131231333;

  public static final int tvUpdate = 2131231334;

  public static final int tvUpline = 2131231335;

  public static final int tvUrut = 2131231336;

  public static final int tvVersion = 2131231337;

  public static final int tvWebReport = 2131231338;

  /**
   * Follows tvWebReport (2131231338) because the underscore sorts above every uppercase letter.
   * This keeps the two tv_ ids at 2131231339 and 2131231340 at the end of the tv group.
   */
  public static final int tv_duration = 2131231339;

  public static final int tv_duration_day = 2131231340;

  public static final int txtFileName = 2131231341;

  public static final int uniform = 2131231342;

  public static final int unlabeled = 2131231343;

  public static final int up = 2131231344;

  public static final int useLogo = 2131231345;

  public static final int vertical = 2131231346;

  /**
   * view and view2 to view9 are 2131231347 to 2131231355, with no view1 between them. So view + (n
   * - 1) gives viewN for n from 2 to 9, and view9 + 1 is view_alert_circle.
   */
  public static final int view = 2131231347;

  public static final int view2 = 2131231348;

  public static final int view3 = 2131231349;

  public static final int view4 = 2131231350;

  public static final int view5 = 2131231351;

  public static final int view6 = 2131231352;

  public static final int view7 = 2131231353;

  public static final int view8 = 2131231354;

  public static final int view9 = 2131231355;

  public static final int view_alert_circle = 2131231356;

  public static final int view_alert_count_textview = 2131231357;

  public static final int view_alert_red_circle = 2131231358;

  public static final int view_offset_helper = 2131231359;

  /**
   * visible, invisible and gone hold values set only by name order (2131231360, 2131231002,
   * 2131230975). Comparing them numerically says nothing about how they relate.
   */
  public static final int visible = 2131231360;

  public static final int vpPager = 2131231361;

  public static final int webView = 2131231362;

  public static final int webViewBerita = 2131231363;

  public static final int websiteku = 2131231364;

  public static final int wide = 2131231365;

  public static final int withText = 2131231366;

  public static final int wrap = 2131231367;

  public static final int wrap_content = 2131231368;

  /**
   * Highest value, 2131231369, which is 649 above ALT, leaving 16,252,278 values below the int
   * limit of 2147483647. Inserting a name earlier in the order while keeping the run unbroken
   * would change every value after it. Classes compiled against the old constants would keep the
   * old numbers until rebuilt.
   */
  public static final int wvCek = 2131231369;
}
