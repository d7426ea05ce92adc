// Stand-in for Agora's RtcEngine, the voice engine. The voice server cannot be had: the one engine
// keeps its state (channel, role, mutes, audio settings) and reports to its event handler what an
// engine reports on these calls.
package io.agora.rtc2;

import java.util.HashSet;
import java.util.Set;

public class RtcEngine {
    private static RtcEngine engine;

    private final IRtcEngineEventHandler handler;
    private int audioProfile;
    private int audioScenario;
    private int playbackSignalVolume = 100;
    private int recordingSignalVolume = 100;
    private int volumeIndicationInterval;
    private int clientRole = Constants.CLIENT_ROLE_AUDIENCE;
    private String channel;
    private int uid;
    private boolean localAudioEnabled = true;
    private boolean localAudioMuted;
    private boolean allRemoteAudioMuted;
    private final Set<Integer> mutedRemoteUids = new HashSet<>();

    private RtcEngine(RtcEngineConfig config) {
        handler = config.mEventHandler;
    }

    public static synchronized RtcEngine create(RtcEngineConfig config) throws Exception {
        if (config.mContext == null || config.mAppId == null || config.mAppId.isEmpty()) {
            throw new IllegalArgumentException("an app id and a context are needed");
        }
        if (engine == null) {
            engine = new RtcEngine(config);
        }
        return engine;
    }

    public static synchronized void destroy() {
        engine = null;
    }

    public void setAudioProfile(int profile) {
        audioProfile = profile;
    }

    public void setAudioScenario(int scenario) {
        audioScenario = scenario;
    }

    public void adjustPlaybackSignalVolume(int volume) {
        playbackSignalVolume = volume;
    }

    public void adjustRecordingSignalVolume(int volume) {
        recordingSignalVolume = volume;
    }

    public void enableAudioVolumeIndication(int interval, int smooth, boolean reportVad) {
        // Only the interval is kept, and no onAudioVolumeIndication report ever follows, whereas
        // Agora's engine reports speaker volumes at each interval once it is positive.
        volumeIndicationInterval = interval;
    }

    public void setClientRole(int role) {
        clientRole = role;
    }

    public void joinChannel(String token, String channelId, int uid, ChannelMediaOptions options) {
        channel = channelId;
        this.uid = uid;
        clientRole = options.clientRoleType;
        // The handler hears of the join at once, on the calling thread and before joinChannel
        // returns, whereas Agora's engine reports it later from its own callback thread.
        handler.onJoinChannelSuccess(channelId, uid, 0);
    }

    public void leaveChannel() {
        channel = null;
        mutedRemoteUids.clear();
    }

    public void enableLocalAudio(boolean enabled) {
        localAudioEnabled = enabled;
    }

    public void muteLocalAudioStream(boolean muted) {
        localAudioMuted = muted;
    }

    public void muteRemoteAudioStream(int uid, boolean muted) {
        if (muted) {
            mutedRemoteUids.add(uid);
        } else {
            mutedRemoteUids.remove(uid);
        }
    }

    public void muteAllRemoteAudioStreams(boolean muted) {
        allRemoteAudioMuted = muted;
    }
}
