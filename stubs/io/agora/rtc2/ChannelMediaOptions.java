// Stand-in for Agora's ChannelMediaOptions: the options a channel is joined with.
package io.agora.rtc2;

public class ChannelMediaOptions {
    public Boolean autoSubscribeAudio;
    public Integer clientRoleType;
    public Integer channelProfile;
    public String token;
}
