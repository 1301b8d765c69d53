package com.facebook.android;

public final class R {
    public static final class anim {
        public static final int hyperspace_in=0x7f040000;
        public static final int hyperspace_out=0x7f040001;
        public static final int push_left_in=0x7f040002;
        public static final int push_left_out=0x7f040003;
        public static final int push_up_in=0x7f040004;
        public static final int push_up_out=0x7f040005;
        public static final int zoom_enter=0x7f040006;
        public static final int zoom_exit=0x7f040007;
    }
    public static final class array {
        public static final int background_entries_list_preference=0x7f080004;
        public static final int background_entryvalues_list_preference=0x7f080005;
        public static final int gamelen_entries_list_preference=0x7f080002;
        public static final int gamelen_entryvalues_list_preference=0x7f080003;
        public static final int playercount_entries_list_preference=0x7f080006;
        public static final int playercount_entryvalues_list_preference=0x7f080007;
        public static final int speed_entries_list_preference=0x7f080000;
        public static final int speed_entryvalues_list_preference=0x7f080001;
    }
    public static final class attr {
        public static final int adEventListenerClass=0x7f01000a;
        public static final int adInterval=0x7f010003;
        public static final int animation=0x7f010004;
        public static final int bgColor=0x7f01000e;
        public static final int defaultAdClickThru=0x7f010008;
        public static final int defaultAdImage=0x7f010007;
        public static final int displayMode=0x7f010002;
        public static final int isGoneWithoutAd=0x7f010014;
        public static final int keywords=0x7f010012;
        public static final int publisherId=0x7f010006;
        public static final int refreshInterval=0x7f010013;
        public static final int renderAdOnCreate=0x7f01000c;
        public static final int requestMode=0x7f01000d;
        public static final int placement=0x7f010000;
        public static final int textColor=0x7f010011;
        public static final int mediaType=0x7f010001;
        public static final int testing=0x7f01000f;
        public static final int backgroundColor=0x7f010010;
        public static final int siteId=0x7f010005;
        public static final int testMode=0x7f01000b;
        public static final int section=0x7f010009;
    }
    public static final class color {
        public static final int solid_blue=0x7f090001;
        public static final int solid_green=0x7f090002;
        public static final int solid_red=0x7f090000;
        public static final int solid_yellow=0x7f090003;
    }
    public static final class drawable {
        public static final int bamboe=0x7f020000;
        public static final int blue=0x7f020043;
        public static final int bluebutton=0x7f020001;
        public static final int bluefelt=0x7f020002;
        public static final int card00=0x7f020003;
        public static final int card01=0x7f020004;
        public static final int card02=0x7f020005;
        public static final int card03=0x7f020006;
        public static final int card04=0x7f020007;
        public static final int card05=0x7f020008;
        public static final int card06=0x7f020009;
        public static final int card07=0x7f02000a;
        public static final int card08=0x7f02000b;
        public static final int card09=0x7f02000c;
        public static final int card10=0x7f02000d;
        public static final int card11=0x7f02000e;
        public static final int card12=0x7f02000f;
        public static final int card13=0x7f020010;
        public static final int card14=0x7f020011;
        public static final int card15=0x7f020012;
        public static final int card16=0x7f020013;
        public static final int card17=0x7f020014;
        public static final int card18=0x7f020015;
        public static final int card19=0x7f020016;
        public static final int card20=0x7f020017;
        public static final int card21=0x7f020018;
        public static final int card22=0x7f020019;
        public static final int card23=0x7f02001a;
        public static final int card24=0x7f02001b;
        public static final int card25=0x7f02001c;
        public static final int card26=0x7f02001d;
        public static final int card27=0x7f02001e;
        public static final int card28=0x7f02001f;
        public static final int card29=0x7f020020;
        public static final int card30=0x7f020021;
        public static final int card31=0x7f020022;
        public static final int card32=0x7f020023;
        public static final int card33=0x7f020024;
        public static final int card34=0x7f020025;
        public static final int card35=0x7f020026;
        public static final int card36=0x7f020027;
        public static final int card37=0x7f020028;
        public static final int card38=0x7f020029;
        public static final int card39=0x7f02002a;
        public static final int card40=0x7f02002b;
        public static final int card41=0x7f02002c;
        public static final int card42=0x7f02002d;
        public static final int card43=0x7f02002e;
        public static final int card44=0x7f02002f;
        public static final int card45=0x7f020030;
        public static final int card46=0x7f020031;
        public static final int card47=0x7f020032;
        public static final int card48=0x7f020033;
        public static final int card49=0x7f020034;
        public static final int card50=0x7f020035;
        public static final int card51=0x7f020036;
        public static final int card52=0x7f020037;
        public static final int card53=0x7f020038;
        public static final int cardback=0x7f020039;
        public static final int darkblue=0x7f02003a;
        public static final int dealer=0x7f02003b;
        public static final int facebook_icon=0x7f02003c;
        public static final int felt=0x7f02003d;
        public static final int green=0x7f020044;
        public static final int ic_contact_picture=0x7f02003e;
        public static final int ic_launcher_android=0x7f02003f;
        public static final int icon=0x7f020040;
        public static final int red=0x7f020042;
        public static final int screen_background_black=0x7f020046;
        public static final int translucent_background=0x7f020047;
        public static final int transparent=0x7f020041;
        public static final int transparent_background=0x7f020048;
        public static final int yellow=0x7f020045;
    }
    public static final class id {
        public static final int LinearLayout01=0x7f0b0019;
        public static final int Settings=0x7f0b0030;
        public static final int about_text_view=0x7f0b0000;
        public static final int admanager=0x7f0b0024;
        public static final int age18=0x7f0b0041;
        public static final int age25=0x7f0b0042;
        public static final int age35=0x7f0b0043;
        public static final int age45=0x7f0b0044;
        public static final int age55=0x7f0b0046;
        public static final int age65=0x7f0b0047;
        public static final int age65p=0x7f0b0048;
        public static final int agemenu1=0x7f0b0040;
        public static final int agemenu2=0x7f0b0045;
        public static final int alias=0x7f0b003c;
        public static final int away=0x7f0b0025;
        public static final int bidBlind=0x7f0b0003;
        public static final int bidLayout=0x7f0b0001;
        public static final int bidLayoutInner=0x7f0b0002;
        public static final int birthday=0x7f0b0015;
        public static final int blindNil=0x7f0b0004;
        public static final int cardTable=0x7f0b0023;
        public static final int eightBid=0x7f0b000f;
        public static final int elevenBid=0x7f0b0012;
        public static final int female=0x7f0b003f;
        public static final int fiveBid=0x7f0b000c;
        public static final int fourBid=0x7f0b000b;
        public static final int gameList=0x7f0b0020;
        public static final int gameframe=0x7f0b0029;
        public static final int gametype_spinner=0x7f0b002e;
        public static final int helpButton=0x7f0b0031;
        public static final int icon=0x7f0b001b;
        public static final int joined=0x7f0b001f;
        public static final int leave=0x7f0b001e;
        public static final int local=0x7f0b002c;
        public static final int mainView=0x7f0b0028;
        public static final int male=0x7f0b003e;
        public static final int moreGamesButton=0x7f0b0032;
        public static final int nilbid=0x7f0b0007;
        public static final int nineBid=0x7f0b0010;
        public static final int normalBid=0x7f0b0006;
        public static final int oneBid=0x7f0b0008;
        public static final int onlineGameButton=0x7f0b002f;
        public static final int pending=0x7f0b0036;
        public static final int pendingView=0x7f0b0037;
        public static final int progressFrame=0x7f0b0039;
        public static final int progressText=0x7f0b003a;
        public static final int prompt=0x7f0b0026;
        public static final int promptText=0x7f0b0027;
        public static final int remote=0x7f0b002a;
        public static final int reportButton=0x7f0b0035;
        public static final int scoreHeader=0x7f0b0022;
        public static final int sevenBid=0x7f0b000e;
        public static final int sexButton=0x7f0b003d;
        public static final int sexFemale=0x7f0b0018;
        public static final int sexMale=0x7f0b0017;
        public static final int sexRadioGroup=0x7f0b0016;
        public static final int shareButton=0x7f0b0033;
        public static final int showCards=0x7f0b0005;
        public static final int show_main=0x7f0b002b;
        public static final int sixBid=0x7f0b000d;
        public static final int startGame=0x7f0b002d;
        public static final int statView=0x7f0b003b;
        public static final int statsButton=0x7f0b0034;
        public static final int submitbutton=0x7f0b0049;
        public static final int tenBid=0x7f0b0011;
        public static final int text=0x7f0b001c;
        public static final int text2=0x7f0b001d;
        public static final int thirteenBid=0x7f0b0014;
        public static final int threeBid=0x7f0b000a;
        public static final int topView=0x7f0b0021;
        public static final int twevleBid=0x7f0b0013;
        public static final int twoBid=0x7f0b0009;
        public static final int unjoin=0x7f0b0038;
        public static final int webview=0x7f0b001a;
    }
    public static final class layout {
        public static final int adengine_test=0x7f03000c;
        public static final int about_dialog=0x7f030000;
        public static final int attrs=0x7f030001;
        public static final int bid=0x7f030002;
        public static final int demographics=0x7f030003;
        public static final int help=0x7f030004;
        public static final int list_item_icon_text=0x7f030005;
        public static final int lobby=0x7f030006;
        public static final int main=0x7f030007;
        public static final int prompt=0x7f030008;
        public static final int start=0x7f030009;
        public static final int stats=0x7f03000a;
        public static final int user=0x7f03000b;
    }
    public static final class raw {
        public static final int admediator_config=0x7f060000;
        public static final int deal=0x7f060001;
        public static final int play=0x7f060002;
    }
    public static final class string {
        public static final int about_text=0x7f07000d;
        public static final int about_title=0x7f07000c;
        public static final int accept_button=0x7f070008;
        public static final int app_name=0x7f070001;
        public static final int cancel_button=0x7f070009;
        public static final int eula=0x7f070007;
        public static final int eula_button=0x7f07000b;
        public static final int hello=0x7f070000;
        public static final int help_menu=0x7f07000e;
        public static final int later_button=0x7f070012;
        public static final int makeBid=0x7f070014;
        public static final int menu_about=0x7f070005;
        public static final int menu_chat=0x7f070017;
        public static final int menu_endgame=0x7f070002;
        public static final int menu_help=0x7f070004;
        public static final int menu_more=0x7f070015;
        public static final int menu_options=0x7f070003;
        public static final int menu_profile=0x7f070006;
        public static final int menu_report=0x7f070016;
        public static final int ok_button=0x7f07000a;
        public static final int sound_description=0x7f070010;
        public static final int sound_title=0x7f07000f;
        public static final int update=0x7f070011;
        public static final int updateMessage=0x7f070013;
    }
    public static final class style {
        public static final int Theme_NoBackground=0x7f0a0000;
    }
    public static final class styleable {
        public static final int[] QWAdView={
            0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003,
            0x7f010004, 0x7f010005, 0x7f010006, 0x7f010007,
            0x7f010008, 0x7f010009, 0x7f01000a, 0x7f01000b,
            0x7f01000c, 0x7f01000d, 0x7f01000e
        };
        public static final int QWAdView_adEventListenerClass=10;
        public static final int QWAdView_adInterval=3;
        public static final int QWAdView_animation=4;
        public static final int QWAdView_bgColor=14;
        public static final int QWAdView_defaultAdClickThru=8;
        public static final int QWAdView_defaultAdImage=7;
        public static final int QWAdView_displayMode=2;
        public static final int QWAdView_mediaType=1;
        public static final int QWAdView_placement=0;
        public static final int QWAdView_publisherId=6;
        public static final int QWAdView_renderAdOnCreate=12;
        public static final int QWAdView_requestMode=13;
        public static final int QWAdView_section=9;
        public static final int QWAdView_siteId=5;
        public static final int QWAdView_testMode=11;
        public static final int[] com_admob_android_ads_AdView={
            0x7f01000f, 0x7f010010, 0x7f010011, 0x7f010012,
            0x7f010013, 0x7f010014
        };
        public static final int com_admob_android_ads_AdView_backgroundColor=1;
        public static final int com_admob_android_ads_AdView_isGoneWithoutAd=5;
        public static final int com_admob_android_ads_AdView_keywords=3;
        public static final int com_admob_android_ads_AdView_refreshInterval=4;
        public static final int com_admob_android_ads_AdView_testing=0;
        public static final int com_admob_android_ads_AdView_textColor=2;
    }
    public static final class xml {
        public static final int preferences=0x7f050000;
    }
}
