/*
 * Runs a peer-to-peer streaming session through the shared DP2PContext, pulling video frames,
 * audio frames and device events into static fields that the rest of the program reads. start()
 * blocks the caller. It starts one worker thread each for video, audio and events, waits for the
 * video and audio workers, then tears the session down. Every worker loops until the shared stop
 * flag is set or the context returns one of the session-ending codes. Received frames are queued
 * in the static lists under each list's own monitor. Event records are decoded into the static
 * status fields such as volume, temperature and record mode. sendCGICommand sends a command string
 * only while the status is CONNECTED and returns the text result.
 */
package com.es.jupiter.ibabyview;

import android.util.Log;

import java.nio.ByteBuffer;
import java.util.ArrayList;

public class DP2P_Client {
    /**
     * Integer codes stored in currentStatus; start() and the video worker are the only code here
     * that assigns them.
     */
    public class P2PStatus {
        public final static int STATUS_UNKNOWN = 0;
        public final static int STATUS_CONNECTING = 1;
        public final static int STATUS_CONNECTED = 2;
        public final static int STATUS_DISCONNECTED = 3;
        public final static int STATUS_FAIL_TO_CONNECTED = 4;
        public final static int STATUS_STOPPING = 5;
    }

    /**
     * Cap on audioFrameBuffer: once an add makes the list longer than this, the oldest entry is
     * dropped, so at most 6 frames stay queued.
     */
    public static final int MAX_AUDIOBUFFER_SIZE = 6;

    /**
     * Each entry is a copy sized to exactly one received frame. The video list has no cap here, so
     * entries pile up unless something else drains it.
     */
    public static ArrayList<byte[]> videoFrameBuffer = new ArrayList<byte[]>();
    public static ArrayList<byte[]> audioFrameBuffer = new ArrayList<byte[]>();

    /**
     * Read by all three workers at the top of each loop pass. It is cleared only at the start of
     * start(), so a stop() issued before start() has no lasting effect.
     */
    private static Boolean bShouldStop = false;

    /**
     * Moves from CONNECTING to CONNECTED on the first video receive that returns zero or more.
     * When start() returns, it holds DISCONNECTED or STOPPING.
     */
    public static int currentStatus = P2PStatus.STATUS_UNKNOWN;
    public static int lastError = 0;
    public static int lastCGICommandError = 0;

    /**
     * Static, so each new DP2P_Client replaces the context used by every worker and by the static
     * helpers.
     */
    private static DP2PContext m_DP2PInstance = null;

    public DP2P_Client(DP2PContext theDP2PInstance) {
        m_DP2PInstance = theDP2PInstance;
    }

    public void stop() {
        bShouldStop = true;
    }

    /**
     * Needs a DP2P_Client to have been constructed first; until then the context is null and this
     * call throws NullPointerException.
     */
    public static boolean getVideoQ() {
        return m_DP2PInstance.getVideoQ();
    }

    public static void setVideoQ(boolean vga, boolean run) {
        m_DP2PInstance.setVideoQ(vga, run);
    }

    /**
     * The uid, login and password arguments go unused in this body; the context must already hold
     * what startStreaming needs.
     */
    public void start(String uid, String login, String password) {
        bShouldStop = false;

        currentStatus = P2PStatus.STATUS_CONNECTING;

        // If streaming cannot start, no workers run and control goes straight to the status choice
        // and teardown. With the stop flag still false, the status becomes DISCONNECTED.
        if (m_DP2PInstance.startStreaming()) {
            Thread  videoThread    = new Thread(new VideoThread(), "Video Thread");
            Thread  audioThread    = new Thread(new AudioThread(), "Audio Thread");
            Thread  eventThread    = new Thread(new EventThread(), "Event Thread");

            videoThread.start();
            audioThread.start();
            eventThread.start();

            // An interrupt while waiting stops the workers and goes on to the teardown below.
            try {
                videoThread.join();
            } catch(java.lang.InterruptedException e) {
                System.out.println(e.getMessage());
                bShouldStop = true;
            }

            try {
                audioThread.join();
            } catch(java.lang.InterruptedException e) {
                System.out.println(e.getMessage());
                bShouldStop = true;
            }
        }

        // STOPPING marks an end requested through stop(). Any other end of the streams is reported
        // as DISCONNECTED.
        // An interrupt of the wait above counts as a stop request.
        if (bShouldStop == false) {
            currentStatus = P2PStatus.STATUS_DISCONNECTED;
        } else {
            currentStatus = P2PStatus.STATUS_STOPPING;
        }

        // Teardown runs only after the video and audio workers have ended, in this order: client,
        // then session, then deinitialize. The event worker is not joined and may still be
        // stopping its own event channel.
        m_DP2PInstance.avClientStop();
        System.out.printf("avClientStop OK\n");

        m_DP2PInstance.Session_Close();
        System.out.printf("IOTC_Session_Close OK\n");

        m_DP2PInstance.DeInitialize();
        System.out.printf("StreamClient exit...\n");
    }

    public static class VideoThread implements Runnable {
        final static int VIDEO_BUF_SIZE = 100000;
        final static int FRAME_INFO_SIZE = 16;

        /**
         * The shift of zero adds nothing, so the result is just the byte read as unsigned, for
         * example (byte)0xFF gives 255.
         */
        public static int byteToUnsignedInt(byte b) {
            return 0x00 << 24 | b & 0xff;
        }

        @Override
        public void run() {
            int ret = 0;
            // Frames are dropped until one with frame type 1 arrives. Type 1 frames reset the
            // sequence baseline and clear this flag.
            boolean need_wait_for_I_picture = true;
            int pre_seq_num = 0;
            System.out.printf("[%s] Start\n", Thread.currentThread().getName());

            byte[] frameInfo = new byte[FRAME_INFO_SIZE];
            byte[] videoBuffer = new byte[VIDEO_BUF_SIZE];

            Boolean bNeedBypassworkaround = false;

            while (bShouldStop == false) {
                int[] frameNumber = new int[1];
                ret = m_DP2PInstance.avRecvFrameData(videoBuffer, VIDEO_BUF_SIZE, frameInfo, FRAME_INFO_SIZE, frameNumber);
                // -20012 means a 30 ms pause and another receive. An interrupt during that pause
                // ends the worker. -20014 and -20013 are logged and skipped.
                if (ret == -20012) {
                    try {
                        Thread.sleep(30);
                    } catch (InterruptedException e) {
                        System.out.println(e.getMessage());
                        break;
                    }
                    continue;
                } else if (ret == -20014) {
                    System.out.printf("[%s] Lost video frame number[%d]\n", Thread.currentThread().getName(), frameNumber[0]);
                    continue;
                } else if (ret == -20013) {
                    System.out.printf("[%s] Incomplete video frame number[%d]\n", Thread.currentThread().getName(), frameNumber[0]);
                    continue;
                }

                // The first successful video receive is what marks the session connected.
                if (currentStatus != P2PStatus.STATUS_CONNECTED && ret >= 0) {
                    currentStatus = P2PStatus.STATUS_CONNECTED;
                }

                // The 16-byte frame info is read at fixed offsets: byte 2 holds the frame type,
                // byte 5 an 8-bit sequence number, bytes 12 to 15 a timestamp.
                int frame_type = byteToUnsignedInt(frameInfo[2]);
                int seq_num = byteToUnsignedInt(frameInfo[5]);
                // Only the low 7 bits of byte 6 are kept, so the progress value ranges from 0 to
                // 127.
                p2pPlayBackProgress = byteToUnsignedInt((byte)(frameInfo[6] & 0x7F));


                if (frame_type == 1) {
                    need_wait_for_I_picture = false;
                    pre_seq_num = seq_num;
                }

                // The ret >= 0 test lets negative results through while the worker is waiting, so
                // the session-ending codes below still break the loop.
                if (need_wait_for_I_picture && ret >= 0)
                    continue;

                // Sequence numbers wrap at 256: after 255, a frame numbered 0 counts as the next
                // one. A gap re-arms the wait, but the current frame is still queued; later frames
                // are skipped until the next type 1 frame.
                if (!(frame_type == 1)) {
                    if (seq_num != (pre_seq_num + 1) % 256) {
                        need_wait_for_I_picture = true;
                    }
                }

                // These three codes end the session for this worker and are saved in lastError.
                // Any other result falls through to the else branch and is used as a frame length.
                if (ret == -20015) {
                    System.out.printf("[%s] AV_ER_SESSION_CLOSE_BY_REMOTE\n", Thread.currentThread().getName());
                    lastError = ret;
                    break;
                } else if (ret == -20016) {
                    System.out.printf("[%s] AV_ER_REMOTE_TIMEOUT_DISCONNECT\n", Thread.currentThread().getName());
                    lastError = ret;
                    break;
                } else if (ret == -20010) {
                    System.out.printf("[%s] Session cant be used anymore\n", Thread.currentThread().getName());
                    lastError = ret;
                    break;
                } else {
                    pre_seq_num = seq_num;
                    long timeStamp = fourBytesToLong(frameInfo[15], frameInfo[14], frameInfo[13], frameInfo[12]);

                    if (!bNeedBypassworkaround) {
                        // A copy is queued because videoBuffer is reused by the next receive.
                        byte[] frameVideoBuffer = new byte[ret];
                        System.arraycopy(videoBuffer, 0, frameVideoBuffer, 0, ret);

                        synchronized (videoFrameBuffer) {
                            videoFrameBuffer.add(frameVideoBuffer);
                        }

                        bNeedBypassworkaround = false;
                    } else {
                        bNeedBypassworkaround = false;
                    }

                    try {
                        Thread.sleep(20);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }

            System.out.printf("[%s] Exit\n", Thread.currentThread().getName());
        }
    }

    public static class AudioThread implements Runnable {
        final static int AUDIO_BUF_SIZE = 1024;
        final static int FRAME_INFO_SIZE = 16;

        @Override
        public void run() {
            int ret = 0;

            System.out.printf("[%s] Start\n", Thread.currentThread().getName());

            byte[] frameInfo = new byte[FRAME_INFO_SIZE];
            byte[] audioBuffer = new byte[AUDIO_BUF_SIZE];

            // Audio is read only once the context reports at least 3 buffered entries. Below that,
            // the worker sleeps 120 ms, so audio comes in small batches.
            while(bShouldStop == false) {

                // A negative count from the buffer check ends the worker without setting
                // lastError.
                ret = m_DP2PInstance.avCheckAudioBuf();
                if (ret < 0) {
                    System.out.printf("[%s] avCheckAudioBuf() failed: %d\n", Thread.currentThread().getName(), ret);
                    break;
                }

                if (ret < 3) {
                    try {
                        Thread.sleep(120);
                    } catch (InterruptedException e) {
                        System.out.println(e.getMessage());
                        break;
                    }
                    continue;
                }

                int frameInfoLength[] = new int[1];
                ret = m_DP2PInstance.avRecvAudioData(audioBuffer, AUDIO_BUF_SIZE, frameInfo, FRAME_INFO_SIZE, frameInfoLength);
                // The same three session-ending codes as in the video worker. -20014 is skipped
                // silently. Other negative results reach the else branch but queue nothing because
                // of the ret > 0 test.
                if (ret == -20015) {
                    System.out.printf("[%s] AV_ER_SESSION_CLOSE_BY_REMOTE\n", Thread.currentThread().getName());
                    lastError = ret;
                    break;
                } else if (ret == -20016) {
                    System.out.printf("[%s] AV_ER_REMOTE_TIMEOUT_DISCONNECT\n", Thread.currentThread().getName());
                    lastError = ret;
                    break;
                } else if (ret == -20010) {
                    System.out.printf("[%s] Session cant be used anymore\n", Thread.currentThread().getName());
                    lastError = ret;
                    break;
                } else if (ret == -20014) {
                    continue;
                } else {
                    long timeStamp = fourBytesToLong(frameInfo[15], frameInfo[14], frameInfo[13], frameInfo[12]);

                    if (ret > 0) {
                        byte[] frameAudioBuffer = new byte[ret];
                        System.arraycopy(audioBuffer, 0, frameAudioBuffer, 0, ret);

                        synchronized (audioFrameBuffer) {
                            audioFrameBuffer.add(frameAudioBuffer);
                            // The list grows by one and is then trimmed from the front, so a full
                            // list of 6 ends back at 6 with its oldest frame gone.
                            if (audioFrameBuffer.size() > MAX_AUDIOBUFFER_SIZE)
                                audioFrameBuffer.remove(0);
                        }
                    }

                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }

            System.out.printf("[%s] Exit\n", Thread.currentThread().getName());
        }
    }

    /**
     * Written by parseEventBuffer on the event worker and, for playback progress, by the video
     * worker. They are read elsewhere without locking.
     */
    public static double currentVolume = 0;
    public static int currentTemperature = 0;
    public static int currentMemoryRecord = 0;
    public static int currentSDCardStatus = 0;
    /**
     * -1 means no resolution reported. Each 'I' event resets it to -1 before it checks its switch
     * bit.
     */
    public static int currentResolutionStatus = -1;
    public static int currentOTAStatus = 0;
    public static boolean currentBulbStatus = false;
    public static int p2pPlayBackProgress = 0;

    /**
     * Builds an unsigned 32-bit value from four bytes, b0 being the most significant.
     */
    private static long fourBytesToLong(byte b0, byte b1, byte b2, byte b3) {
        int mask = 0xff;
        int temp0 = b0 & mask;
        int temp1 = b1 & mask;
        int temp2 = b2 & mask;
        int temp3 = b3 & mask;
        // b0 is cast to long before the shift so that a top byte of 0x80 or more gives a positive
        // value. For example, bytes 0xFF,0,0,1 give 4278190081 instead of a negative int.
        return ((long) temp0 << 24) + (temp1 << 16) + (temp2 << 8) + temp3;
    }

    /**
     * Decodes a run of events, each made of a 12-byte header and an optional payload. Byte 0 of
     * the header is the type character, bytes 1 to 3 are state bits, bytes 4 to 7 a little-endian
     * value and bytes 8 to 11 the little-endian payload length. After each event, the rest of the
     * buffer is copied to the front and decoding goes on.
     */
    private static void parseEventBuffer(byte[] eventBuffer, int recvSize) {
        final int eventHeaderLength = 12;
        long payloadLength = 0;

        if (eventBuffer == null) {
            return;
        }
        // Clamping keeps the header and payload reads inside the array even if the receive reports
        // more bytes than it holds.
        if (recvSize > eventBuffer.length) {
            recvSize = eventBuffer.length;
        }

        while (recvSize >= eventHeaderLength) {
            char event_typeChar = (char) eventBuffer[0];
            // payload length following the header
            payloadLength = fourBytesToLong(eventBuffer[11], eventBuffer[10], eventBuffer[9], eventBuffer[8]);
            // A truncated payload stops parsing; the partial event and anything after it are
            // ignored.
            if (payloadLength > recvSize - eventHeaderLength) {
                break;
            }

            if (payloadLength == 0) {
                // single valued
                byte[] event_valueBytes = new byte[4];
                // The value bytes are reversed into big-endian order because ByteBuffer reads
                // big-endian by default.
                event_valueBytes[0] = eventBuffer[7];
                event_valueBytes[1] = eventBuffer[6];
                event_valueBytes[2] = eventBuffer[5];
                event_valueBytes[3] = eventBuffer[4];
                ByteBuffer event_valueBuffer = ByteBuffer.wrap(event_valueBytes);
                if (event_typeChar == 'V') {
                    currentVolume = event_valueBuffer.getFloat();
                } else if (event_typeChar == 'T') {
                    // The float is truncated toward zero, so 23.9 is stored as 23.
                    currentTemperature = (int) event_valueBuffer.getFloat();
                } else if (event_typeChar == 'I') {
                    currentResolutionStatus = -1;
                    byte[] state = new byte[3];
                    state[0] = eventBuffer[1];
                    state[1] = eventBuffer[2];
                    state[2] = eventBuffer[3];

                    // Bit 0 of state byte 0 gates the record mode. Bits 0, 3, 4 and 5 of state
                    // byte 1 then choose 1 to 4, in that order of priority. For example, 0x18 has
                    // bits 3 and 4 set, and bit 3 wins, giving 2.
                    int r_record = state[0] & 1;
                    if (r_record != 0) {
                        int r_manual = state[1] & 1;
                        int r_motion = state[1] & 8;
                        int r_volume = state[1] & 16;
                        int r_pir = state[1] & 32;
                        if(r_manual != 0) {
                            currentMemoryRecord = 1;
                        } else if (r_motion != 0) {
                            currentMemoryRecord = 2;
                        } else if (r_volume != 0) {
                            currentMemoryRecord = 3;
                        } else if (r_pir != 0) {
                            currentMemoryRecord = 4;
                        } else {
                            currentMemoryRecord = 0;
                        }
                    } else {
                        currentMemoryRecord = 0;
                    }

                    // State byte 2: bit 3 sets the SD card flag. Bit 4 must be set for bit 5 to
                    // report the resolution as 1 or 0.
                    int r_SD = state[2] & 8;
                    if (r_SD != 0) {
                        currentSDCardStatus = 1;
                    } else {
                        currentSDCardStatus = 0;
                    }

                    int r_switch = state[2] & 16;
                    if (r_switch != 0) {
                        int r_res = state[2] & 32;
                        if (r_res != 0) {
                            currentResolutionStatus = 1;
                        } else {
                            currentResolutionStatus = 0;
                        }
                    }

                    // Bit 7 of state byte 0 sets the OTA flag.
                    int r_ota = state[0] & 128;
                    if (r_ota != 0) {
                        currentOTAStatus = 1;
                    } else {
                        currentOTAStatus = 0;
                    }
                }
            } else if (payloadLength > 0) {
                // multi-valued
                if (event_typeChar == 'G') {
                    // Eight 8-byte records start right after the header, at offsets 12, 20, up to
                    // 68. The payload-length check above keeps the highest read, offset 75, inside
                    // the received bytes.
                    byte[] event_valueBytes = new byte[8];
                    if (payloadLength >= 64) {
                        for (int i = 0; i < 8; i++) {
                            for (int j = 0; j < 8; j++)
                                event_valueBytes[j] = eventBuffer[(i * 8) + 12 + j];
                            // Only records whose first byte is 1 change the bulb flag, from their
                            // byte 3. If several match, the last one wins.
                            if ((event_valueBytes[0] & 0xFF) == 1) { //ch 1
                                if ((event_valueBytes[3] & 0xFF) == 0) { //bulb status
                                    currentBulbStatus = false;
                                } else {
                                    currentBulbStatus = true;
                                }
                            }
                        }
                    }
                }
            }

            // With a payload of 64 in 100 received bytes, 24 bytes remain and are moved to the
            // front. Fewer than 12 remaining bytes are not copied, because the loop then ends.
            int restBufferLength = (int) (recvSize - eventHeaderLength - payloadLength);
            if (restBufferLength >= eventHeaderLength) {
                byte[] newEventBuffer = new byte[restBufferLength];
                System.arraycopy(eventBuffer, (int) (eventHeaderLength + payloadLength), newEventBuffer, 0, restBufferLength);
                eventBuffer = newEventBuffer;
            }

            recvSize = restBufferLength;
        }
    }

    public static class EventThread implements Runnable {
        final static int EVENT_BUF_SIZE = 1024;
        final static int FRAME_INFO_SIZE = 16;

        @Override
        public void run() {
            int ret = 0;

            System.out.printf("[%s] Start\n", Thread.currentThread().getName());

            byte[] frameInfo = new byte[FRAME_INFO_SIZE];
            byte[] eventBuffer = new byte[EVENT_BUF_SIZE];

            // Events are read only if this returns zero or more. avEventStop below is called
            // whether or not the start succeeded.
            int eventIndex = m_DP2PInstance.avEventStart(15);

            while (bShouldStop == false && eventIndex >= 0) {
                int frameInfoLength[] = new int[1];
                ret = m_DP2PInstance.avRecvEventData(eventBuffer, EVENT_BUF_SIZE, frameInfo, FRAME_INFO_SIZE, frameInfoLength);
                if (ret == -20015) {
                    System.out.printf("[%s] AV_ER_SESSION_CLOSE_BY_REMOTE\n", Thread.currentThread().getName());
                    lastError = ret;
                    break;
                } else if (ret == -20016) {
                    System.out.printf("[%s] AV_ER_REMOTE_TIMEOUT_DISCONNECT\n", Thread.currentThread().getName());
                    lastError = ret;
                    break;
                } else if (ret == -20010) {
                    System.out.printf("[%s] Session cant be used anymore\n", Thread.currentThread().getName());
                    lastError = ret;
                    break;
                } else if (ret == -20014) {
                    continue;
                } else if (ret == -20012) {
                    try {
                        Thread.sleep(120);
                    } catch (InterruptedException e) {
                        System.out.println(e.getMessage());
                        break;
                    }
                    continue;
                } else {
                    // The received length bounds the parse. Any other negative result gives a
                    // recvSize below 12, so nothing is decoded.
                    parseEventBuffer(eventBuffer, ret);

                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }

            m_DP2PInstance.avEventStop();

            System.out.printf("[%s] Exit\n", Thread.currentThread().getName());
        }
    }

    public int getLastCGICode() {
        return lastCGICommandError;
    }

    /**
     * Per-instance retry state shared across calls of sendCGICommand. One of the four listed write
     * commands arms isRepeat. A later successful send of an 810081 write clears it.
     */
    int repeat_count = 0;
    boolean isRepeat = false;

    public String sendCGICommand(String cgiCommand) throws InterruptedException {
        String reStr = null;

        // Without a connected session, nothing is sent; both error fields get -20012 and null is
        // returned.
        if (currentStatus != P2PStatus.STATUS_CONNECTED) {
            lastError = -20012;
            lastCGICommandError = -20012;
            return reStr;
        }

        if (cgiCommand.contains("/i2c.cgi?action=write&id=60&len=3&cmd=8141C2") ||
                cgiCommand.contains("/i2c.cgi?action=write&id=60&len=3&cmd=810182") ||
                cgiCommand.contains("/i2c.cgi?action=write&id=62&len=3&cmd=8141C2") ||
                cgiCommand.contains("/i2c.cgi?action=write&id=62&len=3&cmd=810182") ){
                isRepeat = true;
                repeat_count = 0;
        }

        // A nonzero result is a failure and goes into both error fields. Zero means the command
        // was accepted and a result is then awaited.
        int ret = m_DP2PInstance.sendCGICommand(cgiCommand);
        if (ret != 0) {
            lastError = ret;
            lastCGICommandError = ret;
            // While isRepeat is armed, a failed 810081 write is resent after 50 ms by recursion.
            // The counter starts at 0 and allows retries up to 16, so there are at most 17
            // attempts before it resets. The last attempt's result is returned, which is null on
            // failure.
            if (isRepeat && (cgiCommand.contains("/i2c.cgi?action=write&id=60&len=3&cmd=810081") ||
                    cgiCommand.contains("/i2c.cgi?action=write&id=62&len=3&cmd=810081"))) {
                if(repeat_count <= 15) {
                    repeat_count++;
                    Thread.sleep(50);
                    reStr = sendCGICommand(cgiCommand);
                } else {
                    repeat_count = 0;
                }
            }
        } else {
            lastCGICommandError = ret;
            if (cgiCommand.contains("/i2c.cgi?action=write&id=60&len=3&cmd=810081") ||
                    cgiCommand.contains("/i2c.cgi?action=write&id=62&len=3&cmd=810081")) {
                isRepeat = false;
            }
            try {
                // The 100 ms pause comes before the wait for the command result. An interrupt here
                // is printed and ignored, unlike the retry pause, which passes
                // InterruptedException to the caller.
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            reStr = m_DP2PInstance.waitCGICommandResult();

            if (reStr != null) {
                String resultString = reStr;
                Log.i("DP2P_Client", ">>>>>>>> P2P: Result: [\n" + resultString + "\n]");
                // An empty result is logged but returned as null, the same as no result.
                if (reStr.equals(""))
                    reStr = null;
            }
        }

        return reStr;
    }
}
