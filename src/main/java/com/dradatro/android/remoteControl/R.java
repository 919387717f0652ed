package com.dradatro.android.remoteControl;

public final class R {

    public static final class string {
        public static final int action_pause = 2131298388;
        public static final int action_resume = 2131298389;
        public static final int action_start = 2131298390;
        public static final int action_stop = 2131298391;
        public static final int app_name = 2131298394;
        public static final int avg_cadence = 2131296376;
        public static final int avg_pace = 2131296378;
        public static final int avg_speed = 2131296379;
        public static final int bpm = 2131296390;
        public static final int cadence = 2131296400;
        public static final int calories = 2131296407;
        public static final int calories_imp_short = 2131296414;
        public static final int calories_short = 2131296415;
        public static final int choose_sporttype = 2131298401;
        public static final int clock = 2131296454;
        public static final int dehydration = 2131296501;
        public static final int distance = 2131296542;
        public static final int duration = 2131296589;
        public static final int elevation = 2131296605;
        public static final int elevation_gain = 2131296606;
        public static final int elevation_loss = 2131296609;
        public static final int feet_short = 2131296726;
        public static final int gradient = 2131296882;
        public static final int heartrate_avg = 2131296911;
        public static final int heart_rate = 2131296888;
        public static final int heart_rate_short = 2131296897;
        public static final int km_short = 2131297016;
        public static final int kph = 2131297017;
        public static final int launching = 2131297024;
        public static final int max_cadence = 2131297095;
        public static final int max_speed = 2131297097;
        public static final int meter_short = 2131297116;
        public static final int miles_short = 2131297119;
        public static final int mph = 2131297134;
        public static final int pace = 2131297231;
        public static final int rateOfClimb = 2131298495;
        public static final int session_paused = 2131297558;
        public static final int session_running = 2131298503;
        public static final int session_stopped = 2131298504;
        public static final int show_details = 2131298509;
        public static final int show_map = 2131298510;
        public static final int speed = 2131297806;
        public static final int summary = 2131298520;
        public static final int tap_for_details = 2131298521;
        public static final int tap_to_launch = 2131298522;
        public static final int temperature = 2131298047;
    }
}
