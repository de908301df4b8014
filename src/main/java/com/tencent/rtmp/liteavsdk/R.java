package com.tencent.rtmp.liteavsdk;

public final class R {
    private R() {
    }

    public static final class id {
        public static final int fill = 2131296546;
        public static final int none = 2131296738;

        private id() {
        }
    }

    public static final class string {
        public static final int N_A = 2131689479;
        public static final int TrackType_audio = 2131689486;
        public static final int TrackType_metadata = 2131689487;
        public static final int TrackType_subtitle = 2131689488;
        public static final int TrackType_timedtext = 2131689489;
        public static final int TrackType_unknown = 2131689490;
        public static final int TrackType_video = 2131689491;
        public static final int VideoView_ar_16_9_fit_parent = 2131689492;
        public static final int VideoView_ar_4_3_fit_parent = 2131689493;
        public static final int VideoView_ar_aspect_fill_parent = 2131689494;
        public static final int VideoView_ar_aspect_fit_parent = 2131689495;
        public static final int VideoView_ar_aspect_wrap_content = 2131689496;
        public static final int VideoView_ar_match_parent = 2131689497;
        public static final int VideoView_error_button = 2131689498;
        public static final int VideoView_error_text_invalid_progressive_playback = 2131689499;
        public static final int VideoView_error_text_unknown = 2131689500;
        public static final int VideoView_player_AndroidMediaPlayer = 2131689501;
        public static final int VideoView_player_IjkExoMediaPlayer = 2131689502;
        public static final int VideoView_player_IjkMediaPlayer = 2131689503;
        public static final int VideoView_player_none = 2131689504;
        public static final int VideoView_render_none = 2131689505;
        public static final int VideoView_render_surface_view = 2131689506;
        public static final int VideoView_render_texture_view = 2131689507;
        public static final int a_cache = 2131689510;
        public static final int app_name = 2131689584;
        public static final int bit_rate = 2131689591;
        public static final int close = 2131689604;
        public static final int exit = 2131689896;
        public static final int fps = 2131689900;
        public static final int ijkplayer_dummy = 2131689934;
        public static final int load_cost = 2131689956;
        public static final int media_information = 2131689961;
        public static final int mi__selected_audio_track = 2131689963;
        public static final int mi__selected_subtitle_track = 2131689964;
        public static final int mi__selected_video_track = 2131689965;
        public static final int mi_bit_rate = 2131689966;
        public static final int mi_channels = 2131689967;
        public static final int mi_codec = 2131689968;
        public static final int mi_frame_rate = 2131689969;
        public static final int mi_language = 2131689970;
        public static final int mi_length = 2131689971;
        public static final int mi_media = 2131689972;
        public static final int mi_pixel_format = 2131689973;
        public static final int mi_player = 2131689974;
        public static final int mi_profile_level = 2131689975;
        public static final int mi_resolution = 2131689976;
        public static final int mi_sample_rate = 2131689977;
        public static final int mi_stream_fmt1 = 2131689978;
        public static final int mi_type = 2131689979;
        public static final int recent = 2131690003;
        public static final int sample = 2131690013;
        public static final int seek_cost = 2131690016;
        public static final int seek_load_cost = 2131690017;
        public static final int settings = 2131690021;
        public static final int show_info = 2131690024;
        public static final int tcp_speed = 2131690029;
        public static final int toggle_player = 2131690041;
        public static final int toggle_ratio = 2131690042;
        public static final int toggle_render = 2131690043;
        public static final int tracks = 2131690044;
        public static final int v_cache = 2131690070;
        public static final int vdec = 2131690071;

        private string() {
        }
    }
}
