package com.alderix.widget;

public final class R {
    public static final class dimen {
        public static final int widget_margin=0x7f080010;
    }
    public static final class drawable {
        public static final int ic_widget=0x7f02008a;
    }
    public static final class id {
        public static final int widgetLayout=0x7f0c00ac;
    }
    public static final class layout {
        public static final int widget=0x7f04003b;
    }
    public static final class string {
        public static final int add_widget=0x7f07004f;
        public static final int app_name=0x7f070050;
        public static final int appwidget_text=0x7f070051;
    }
    public static final class xml {
        public static final int widget_info=0x7f060000;
    }
}
