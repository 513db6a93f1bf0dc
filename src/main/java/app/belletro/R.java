package app.belletro;

public final class R {
    private R() {
    }

    public static final class color {
        private color() {
        }

        public static int ic_launcher_background = 2131099702;
    }

    public static final class mipmap {
        private mipmap() {
        }

        public static int ic_launcher = 2131558400;
        public static int ic_launcher_foreground = 2131558401;
    }

    public static final class string {
        private string() {
        }

        public static int app_name = 2131623964;
        public static int cancel = 2131623972;
        public static int cd_settings = 2131624210;
        public static int check_add_first = 2131623973;
        public static int check_already = 2131623974;
        public static int check_checked = 2131623975;
        public static int check_diff_backup = 2131623976;
        public static int check_enough = 2131623977;
        public static int check_enough_detail = 2131623978;
        public static int check_intact = 2131623979;
        public static int check_intro = 2131623980;
        public static int check_not_card = 2131623981;
        public static int check_not_look = 2131623982;
        public static int check_present = 2131623983;
        public static int check_present_detail = 2131623984;
        public static int check_start_over = 2131624211;
        public static int check_title = 2131623985;
        public static int clear = 2131623986;
        public static int continue_ = 2131623990;
        public static int copied = 2131623991;
        public static int copy = 2131623992;
        public static int decrement = 2131624212;
        public static int detail_any_recover = 2131623996;
        public static int detail_copy_code = 2131623997;
        public static int detail_scan_recover = 2131623998;
        public static int detail_share_code = 2131623999;
        public static int detail_too_large = 2131624000;
        public static int done = 2131624001;
        public static int enter_add = 2131624003;
        public static int enter_intro = 2131624004;
        public static int enter_nav = 2131624005;
        public static int err_duplicate = 2131624006;
        public static int err_insufficient = 2131624007;
        public static int err_invalid_share = 2131624008;
        public static int err_invalid_threshold = 2131624009;
        public static int err_mismatched_set = 2131624010;
        public static int err_reconstruction = 2131624011;
        public static int err_share_checksum = 2131624012;
        public static int g_backup_id = 2131624020;
        public static int g_card_of = 2131624021;
        public static int g_cards_recover = 2131624022;
        public static int g_export_pdf = 2131624023;
        public static int g_scan_qr = 2131624024;
        public static int g_type_code = 2131624025;
        public static int home_check_body = 2131624029;
        public static int home_check_cta = 2131624030;
        public static int home_check_title = 2131624031;
        public static int home_recover_body = 2131624032;
        public static int home_recover_cta = 2131624033;
        public static int home_recover_title = 2131624034;
        public static int home_split_body = 2131624035;
        public static int home_split_cta = 2131624036;
        public static int home_split_title = 2131624037;
        public static int home_subtitle = 2131624038;
        public static int increment = 2131624213;
        public static int lock_failed = 2131624041;
        public static int lock_locked = 2131624042;
        public static int lock_unlock = 2131624043;
        public static int nav_check = 2131624101;
        public static int nav_recover = 2131624102;
        public static int nav_split = 2131624103;
        public static int ob_concept_intro = 2131624106;
        public static int ob_concept_lost = 2131624107;
        public static int ob_concept_lost_detail = 2131624108;
        public static int ob_concept_needed = 2131624109;
        public static int ob_concept_safe = 2131624110;
        public static int ob_concept_safe_detail = 2131624111;
        public static int ob_concept_title = 2131624112;
        public static int ob_concept_total = 2131624113;
        public static int ob_finish_body = 2131624114;
        public static int ob_finish_title = 2131624115;
        public static int ob_gen_card1_caption = 2131624116;
        public static int ob_gen_cards_recover = 2131624117;
        public static int ob_gen_couldnt = 2131624118;
        public static int ob_gen_create = 2131624119;
        public static int ob_gen_export_pdf = 2131624120;
        public static int ob_gen_intro = 2131624121;
        public static int ob_gen_sample_note = 2131624122;
        public static int ob_gen_secret_optional = 2131624123;
        public static int ob_gen_start_over = 2131624124;
        public static int ob_gen_title = 2131624125;
        public static int ob_gen_too_large = 2131624126;
        public static int ob_get_started = 2131624127;
        public static int ob_lang_coming = 2131624128;
        public static int ob_lang_more = 2131624129;
        public static int ob_lang_title = 2131624130;
        public static int ob_start_using = 2131624131;
        public static int ob_welcome_tagline = 2131624132;
        public static int recover_add_more = 2131624135;
        public static int recover_already = 2131624136;
        public static int recover_collected = 2131624137;
        public static int recover_collected_n = 2131624138;
        public static int recover_couldnt = 2131624139;
        public static int recover_first_card = 2131624140;
        public static int recover_not_qr = 2131624141;
        public static int recover_not_share = 2131624142;
        public static int recover_title = 2131624143;
        public static int recover_view_result = 2131624144;
        public static int recovered_clipboard_note = 2131624145;
        public static int recovered_hex_label = 2131624146;
        public static int recovered_hide = 2131624147;
        public static int recovered_nav = 2131624148;
        public static int recovered_rebuilt = 2131624149;
        public static int recovered_reveal = 2131624150;
        public static int recovered_save = 2131624151;
        public static int recovered_text_label = 2131624152;
        public static int recovered_title = 2131624153;
        public static int result_export_hint = 2131624154;
        public static int result_nav = 2131624155;
        public static int result_qr_text = 2131624156;
        public static int result_text_only = 2131624157;
        public static int scanner_allow = 2131624158;
        public static int scanner_permission = 2131624159;
        public static int scanner_point = 2131624160;
        public static int session_add_secret = 2131624163;
        public static int session_couldnt_shares = 2131624164;
        public static int set_about = 2131624165;
        public static int set_agepony_sub = 2131624166;
        public static int set_core_repo = 2131624167;
        public static int set_core_repo_sub = 2131624168;
        public static int set_language = 2131624169;
        public static int set_more_apps = 2131624170;
        public static int set_opensource = 2131624171;
        public static int set_pgpony_sub = 2131624172;
        public static int set_privacy_note = 2131624173;
        public static int set_replay_intro = 2131624174;
        public static int set_replay_intro_sub = 2131624175;
        public static int set_require_bio = 2131624176;
        public static int set_require_bio_sub = 2131624177;
        public static int set_security = 2131624178;
        public static int set_title = 2131624179;
        public static int set_version = 2131624180;
        public static int share = 2131624181;
        public static int skip = 2131624182;
        public static int splitinput_bytes = 2131624183;
        public static int splitinput_cant_open = 2131624184;
        public static int splitinput_cant_read = 2131624185;
        public static int splitinput_choose = 2131624186;
        public static int splitinput_import = 2131624187;
        public static int splitinput_intro = 2131624188;
        public static int splitinput_name_hint = 2131624189;
        public static int splitinput_name_optional = 2131624190;
        public static int splitinput_name_placeholder = 2131624191;
        public static int splitinput_secret_text = 2131624192;
        public static int splitinput_title = 2131624193;
        public static int splitinput_too_large = 2131624194;
        public static int threshold_create = 2131624202;
        public static int threshold_needed = 2131624203;
        public static int threshold_needed_sub = 2131624204;
        public static int threshold_summary = 2131624205;
        public static int threshold_tip = 2131624206;
        public static int threshold_title = 2131624207;
        public static int threshold_total = 2131624208;
        public static int threshold_total_sub = 2131624209;
    }

    public static final class xml {
        private xml() {
        }

        public static int file_paths = 2131820544;
    }

    public static final class style {
        private style() {
        }

        public static int Theme_BelleTro = 2131689743;
    }
}
