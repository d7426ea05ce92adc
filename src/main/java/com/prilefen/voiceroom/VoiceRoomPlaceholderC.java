/*
 * Declares an empty abstract class with no fields or methods.
 */
package com.prilefen.voiceroom;

public abstract class VoiceRoomPlaceholderC {}
