package io.bidmachine.rendering;

public final class R {

    public final static class anim {
        public static int bm_bottom_sheet_slide_in = 0x7f01000e;
        public static int bm_bottom_sheet_slide_out = 0x7f01000f;

        private anim() {
        }
    }

    public final static class color {
        public static int bm_privacy_button_bg_color = 0x7f06003b;
        public static int bm_privacy_button_icon_color = 0x7f06003c;
        public static int bm_privacy_button_ripple_color = 0x7f06003d;
        public static int bm_privacy_button_text_color = 0x7f06003e;
        public static int bm_privacy_icon_ripple_color = 0x7f06003f;
        public static int bm_privacy_sheet_bg_color = 0x7f060040;
        public static int bm_privacy_subtitle_color = 0x7f060041;
        public static int bm_privacy_title_color = 0x7f060042;

        private color() {
        }
    }

    public final static class dimen {
        public static int bm_bottom_sheet_round_radius = 0x7f07006c;

        private dimen() {
        }
    }

    public final static class drawable {
        public static int bm_bg_privacy_button = 0x7f0800bb;
        public static int bm_bg_privacy_divider = 0x7f0800bc;
        public static int bm_bg_privacy_sheet = 0x7f0800bd;
        public static int bm_bg_ripple_circle = 0x7f0800be;
        public static int bm_ic_close = 0x7f0800bf;

        private drawable() {
        }
    }

    public final static class id {
        public static int bmPrivacySheetActionButtonsContainer = 0x7f0a0083;
        public static int bmPrivacySheetClose = 0x7f0a0084;
        public static int bmPrivacySheetSubtitle = 0x7f0a0085;
        public static int bmPrivacySheetTitle = 0x7f0a0086;

        private id() {
        }
    }

    public final static class integer {
        public static int bm_bottom_sheet_slide_duration = 0x7f0b0004;

        private integer() {
        }
    }

    public final static class layout {
        public static int bm_privacy_sheet = 0x7f0d002d;

        private layout() {
        }
    }

    public final static class style {
        public static int Bm_Animation_BottomSheetDialog = 0x7f140123;
        public static int Bm_BottomSheetDialog = 0x7f140124;

        private style() {
        }
    }

    private R() {
    }
}
