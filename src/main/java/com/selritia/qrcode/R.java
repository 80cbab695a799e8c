package com.selritia.qrcode;

/** Automatically generated file. DO NOT MODIFY
 *
 */
public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static int ic_launcher=0x7f020000;
        public static int zxing_capture_back_normal=0x7f020001;
        public static int zxing_capture_back_press=0x7f020002;
        public static int zxing_qrcode_frame_bl=0x7f020003;
        public static int zxing_qrcode_frame_br=0x7f020004;
        public static int zxing_qrcode_frame_tl=0x7f020005;
        public static int zxing_qrcode_frame_tr=0x7f020006;
        public static int zxing_qrcode_night_back=0x7f020007;
        public static int zxing_qrcode_night_bg_normal=0x7f020008;
        public static int zxing_qrcode_night_bg_pressed=0x7f020009;
        public static int zxing_qrcode_night_btn_bg=0x7f02000a;
        public static int zxing_qrcode_night_delete=0x7f02000b;
        public static int zxing_qrcode_night_download=0x7f02000c;
        public static int zxing_qrcode_night_refresh=0x7f02000d;
        public static int zxing_qrcode_night_share=0x7f02000e;
        public static int zxing_qrcode_open_img=0x7f02000f;
        public static int zxing_qrcode_open_light=0x7f020010;
        public static int zxing_qrcode_photo_viewer_btn_bg=0x7f020011;
        public static int zxing_qrcode_scan_light=0x7f020012;
    }
    public static final class id {
        public static int btn_capture_cancel=0x7f06000e;
        public static int btn_capture_light=0x7f06000f;
        public static int btn_capture_picture=0x7f060010;
        public static int capture_container=0x7f060000;
        public static int capture_error_mask=0x7f060002;
        public static int capture_mask_bottom=0x7f06000c;
        public static int capture_mask_left=0x7f060009;
        public static int capture_mask_right=0x7f06000b;
        public static int capture_mask_top=0x7f06000a;
        public static int capture_preview=0x7f060001;
        public static int capture_scan_mask=0x7f060008;
        public static int capture_scan_tips=0x7f06000d;
        public static int capture_viewfinder=0x7f060003;
        public static int capture_viewfinder_bl=0x7f060007;
        public static int capture_viewfinder_br=0x7f060006;
        public static int capture_viewfinder_tl=0x7f060005;
        public static int capture_viewfinder_tr=0x7f060004;
    }
    public static final class layout {
        public static int activity_zxing_qrcode_capture=0x7f030000;
    }
    public static final class string {
        public static int app_name=0x7f040000;
    }
    public static final class style {
        public static int AppBaseTheme=0x7f050000;
        public static int AppTheme=0x7f050001;
    }
}
