package com.task.taskmanager;

public final class R {
    public static final class anim {
        public static final int push_left_in=0x7f040000;
    }
    public static final class array {
        public static final int appmaxnumentries=0x7f060001;
        public static final int timeentries=0x7f060000;
    }
    public static final class attr {
        public static final int get_ad_interval=0x7f010000;
    }
    public static final class drawable {
        public static final int icon=0x7f020000;
        public static final int plane=0x7f020001;
        public static final int quickcontact_arrow_down=0x7f020002;
        public static final int quickcontact_arrow_up=0x7f020003;
        public static final int quickcontact_bottom_frame=0x7f020004;
        public static final int quickcontact_slider_background=0x7f020005;
        public static final int quickcontact_slider_grip_left=0x7f020006;
        public static final int quickcontact_slider_grip_right=0x7f020007;
        public static final int quickcontact_top_frame=0x7f020008;
    }
    public static final class id {
        public static final int Button01=0x7f080003;
        public static final int ScrollView=0x7f080013;
        public static final int adLayout=0x7f080007;
        public static final int appmediaad=0x7f080008;
        public static final int appwidget_prefix=0x7f080000;
        public static final int appwidget_text=0x7f080002;
        public static final int arrow_down=0x7f080012;
        public static final int arrow_up=0x7f08000e;
        public static final int availMemory=0x7f080005;
        public static final int feedback_age_spinner=0x7f080019;
        public static final int feedback_content=0x7f080018;
        public static final int feedback_gender_spinner=0x7f08001a;
        public static final int feedback_submit=0x7f08001b;
        public static final int feedback_title=0x7f080017;
        public static final int feedback_umeng_title=0x7f080016;
        public static final int footer=0x7f080011;
        public static final int header2=0x7f08000d;
        public static final int killlist=0x7f080006;
        public static final int proc_checkbox=0x7f08000c;
        public static final int proc_id=0x7f08000b;
        public static final int proc_name=0x7f08000a;
        public static final int proc_pic=0x7f080009;
        public static final int rootId=0x7f080014;
        public static final int save_button=0x7f080001;
        public static final int scroll=0x7f08000f;
        public static final int sleepbutton=0x7f080004;
        public static final int tracks=0x7f080010;
        public static final int umengBannerTop=0x7f080015;
    }
    public static final class layout {
        public static final int appwidget_configure=0x7f030000;
        public static final int appwidget_provider=0x7f030001;
        public static final int main=0x7f030002;
        public static final int proc_list_item=0x7f030003;
        public static final int quickaction=0x7f030004;
        public static final int systemprobar=0x7f030005;
        public static final int umeng_feedback=0x7f030006;
    }
    public static final class string {
        public static final int about=0x7f070004;
        public static final int app_name=0x7f070001;
        public static final int appwidget_text_format=0x7f070003;
        public static final int feedback=0x7f070006;
        public static final int hello=0x7f070000;
        public static final int kill=0x7f070002;
        public static final int preferences=0x7f070008;
        public static final int rate=0x7f070005;
        public static final int systemkillbar=0x7f070007;
    }
    public static final class styleable {
        public static final int[] com_task_taskmanager = {
            0x7f010000
        };
        public static final int com_task_taskmanager_get_ad_interval = 0;
    };
    public static final class xml {
        public static final int appwidget_provider=0x7f050000;
        public static final int preferences=0x7f050001;
    }
}
