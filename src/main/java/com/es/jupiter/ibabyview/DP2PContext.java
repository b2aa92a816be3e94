/*
 * Wraps the IOTC and AV native APIs so one object can connect to a camera by UID, open AV client
 * channels, start its streams, exchange CGI-style IO control messages and run a talk session that
 * sends ADPCM audio to the camera. Connecting sets the session id m_sid, and avClientStart sets
 * m_avIndex; most later calls use these two fields and they stay -1 until set. avClientStart also
 * stores the credentials that avEventStart reuses, so it must run first. m_session_status is
 * shared and overwritten by the session check and by most IO control sends, and
 * waitCGICommandResult reads it. Multi-byte integers in IO control payloads are mostly written
 * little-endian by reversing ByteBuffer's big-endian bytes.
 */
package com.es.jupiter.ibabyview;

import android.app.Application;
import android.util.Log;

import com.tutk.IOTC.AVAPIs;
import com.tutk.IOTC.IOTCAPIs;
import com.tutk.IOTC.St_SInfo;

import java.nio.ByteBuffer;

public class DP2PContext extends Application 
{
	/**
	 * Channel id used both to open the event AV client and inside the event start IO control.
	 */
	public static final int 	EVENT_CHANNEL_ID					= 20;
	/**
	 * Size of the receive buffer given to avRecvIOCtrl; no single received message can be longer.
	 */
	public static final int 	MAX_SIZE_IOCTRL_BUF					= 1024;	
	public static final int		IOTYPE_USER_IPCAM_SETSTREAMCTRL_REQ	= 0x0320;
	public static final int    IOTYPE_USER_IPCAM_START = 0x01FF;
	public static final int    IOTYPE_USER_IPCAM_AUDIOSTART = 0x0300;
	public static final int		IOTYPE_USER_IPCAM_SPEAKERSTART  	= 0x0350;
	public static final int		IOTYPE_USER_IPCAM_SPEAKERSTOP	    = 0x0351;
	/**
	 * Codec and flag values packed into the 16-byte talk frame header in sendAudioToTalkSession.
	 */
	public static final byte MEDIA_CODEC_AUDIO_ADPCM	= (byte)0x8B;
	public static final int AUDIO_DATABITS_16   =1;
	public static final int AUDIO_CHANNEL_STERO =1;
	public static final int AUDIO_SAMPLE_44K    =7;
    
	/**
	 * Cleared by sendCGICommand and set only when waitCGICommandResult sees a complete,
	 * zero-terminated result.
	 */
	private String  	m_lastCGICommandResult				= null;	
	private St_SInfo 	m_info	= null;
	private IOTCAPIs 	m_iotc 	= null;
	private AVAPIs 		m_av	= null;
	private String 		m_username							= null;
	private String 		m_password							= null;	
	/**
	 * Result of IOTC_Initialize.
	 */
	private int 		m_connection_status					= 0;
	/**
	 * Overwritten by Session_Check and by the IO control sends in startStreaming,
	 * getDeviceIP_via_P2P and the talk methods; a negative value makes waitCGICommandResult return
	 * at once.
	 */
	private int 		m_session_status					= 0;
	private int			m_max_num_allowed					= 0;
	private String      m_uid 								= null;	
	private int 		m_sid 								= -1;
	/**
	 * AV index for channel 0; streaming, CGI and receive calls all use it.
	 */
	private int 		m_avIndex 							= -1;
	/**
	 * Reset to -1 by avEventStop.
	 */
	private int 		m_eventIndex 						= -1;
	private String 		m_device_IP							= null;	
	private String 		m_remote_WAN_IP						= null;	
	private String 		m_NAT_mode							= null;	

	// video quality / stream control payload; byte 4 selects VGA
	byte []	VB 							= new byte[8];	
	
	//------------------------------------------------------------------------------//
	public class FRAMEINFO_t
	{
		/**
		 * Only codec_id, flags, timestamp and reserve2 are ever set, and only codec_id and flags
		 * are copied into the header that is sent.
		 */
		public short 	codec_id;
		public byte 	flags;
		public byte 	cam_index;
		public byte 	onlineNum;
		public byte[] 	reserve1 = new byte[3];
		public int 		reserve2;
		public int 		timestamp;
	}
	
	/**
	 * Channel obtained in avTalkStart and kept so avTalkStop can name it in the speaker stop
	 * message.
	 */
	private int  		m_talkChannekID						= -1;
    /**
     * -1 means no talk session, and sendAudioToTalkSession then sends nothing.
     */
    private int  		m_TalkSessionAVIndex 				= -1;
	/**
	 * True only while avTalkStop runs; it makes audio sends and a nested stop return false.
	 */
	private boolean 	talkSessionStopping 				= false;	
	
	//------------------------------------------------------------------------------//	
	// canstruct Functions
	//------------------------------------------------------------------------------//
	public DP2PContext () 
	{		
		// With this constructor m_uid stays null until setUID or Connect_ByUID sets it.
		m_info 	= new St_SInfo ();
		m_iotc	= new IOTCAPIs ();
		m_av 	= new AVAPIs ();			
	}
	
	public DP2PContext (String UID) 
	{
		m_uid = UID;
		m_info 	= new St_SInfo ();
		m_iotc	= new IOTCAPIs ();	
		m_av 	= new AVAPIs ();		
	}

	//------------------------------------------------------------------------------//	
	// Operation Functions
	//------------------------------------------------------------------------------//
	public boolean Initialize (int UDPPort, String P2PHostNamePrimary, 
			String P2PHostNameSecondary, String P2PHostNameThird, String P2PHostNameFourth)		
	{
		boolean ok = false;
		long[] verL = new long[1];
	    // Both library versions are only logged; they do not affect the result.
	    IOTCAPIs.IOTC_Get_Version(verL);
	    Log.d("avInitialize", "--------------------------- IOTC_Get_Version = " + verL[0] + "\n");
	    
	    int ver = AVAPIs.avGetAVApiVer();
		// convert to hex string
		String verHex = Integer.toHexString(ver);
	    Log.d("avInitialize", "--------------------------- avGetAVApiVer = " + verHex + "\n");
		    	    	    
		// init p2p		    	    
        m_connection_status = IOTCAPIs.IOTC_Initialize(UDPPort, P2PHostNamePrimary, 
        		P2PHostNameSecondary, P2PHostNameThird, P2PHostNameFourth);
        // Return codes 0 and -3 both count as success; any other code returns false.
        if(m_connection_status != 0 && m_connection_status != -3)
        {
            System.out.printf("Device connect exit...!!\n");            
        }    	        
        else
        {
        	ok = true;
        }
		return ok;		        
	}
	
	public int avInitialize (int nMaxNumAllowed)
	{
		m_max_num_allowed = nMaxNumAllowed;
		// Stores the limit and returns the AV library's own result unchanged.
		return AVAPIs.avInitialize(m_max_num_allowed);
	}
	
	public int Connect ()
	{		
		m_sid = IOTCAPIs.IOTC_Connect_ByUID(m_uid);
		return m_sid;
	}

	public int Connect_ByUID (String UID)
	{
		m_uid = UID;
		m_sid = IOTCAPIs.IOTC_Connect_ByUID(m_uid);
		return m_sid;
	}
	
	public int Session_Check()
	{
		// IOTC_Session_Check fills m_info, which Session_Check and getConnectionMode read
		// afterwards.
		m_session_status = IOTCAPIs.IOTC_Session_Check(m_sid, m_info);	 
	    
	    // trim removes characters up to U+0020, NULs included, so the zero padding of the
	    // fixed-size RemoteIP field is dropped.
	    m_remote_WAN_IP = new String(m_info.RemoteIP).trim();
	    
		// Only modes 0 and 2 copy the remote IP into m_device_IP; any other mode leaves the
		// previous value in place.
		if(m_info.Mode == 0) // P2P mode
        {
        	m_device_IP = m_remote_WAN_IP;
        }
        else if(m_info.Mode == 2) // Device-IP direct connection (like as LAN)
        {
        	m_device_IP = m_remote_WAN_IP;
        }		
	    
	   return m_session_status;
	}
	
	public int avClientStart (String viewAcc, String viewPwd, long timeout_sec)
	{				
	    long[] pSrvType = new long[1];	    
	    int ChID = 0;	    
		m_username = viewAcc;
		m_password = viewPwd;
		// Opens channel 0; the service type written to pSrvType is ignored.
		m_avIndex = AVAPIs.avClientStart(m_sid, m_username, m_password, timeout_sec, pSrvType, ChID);	    	    
		return m_avIndex;
	}
	
    public int avEventStart (long timeout_sec)
	{				
	    long[] pSrvType = new long[1];	    	    
		// Uses the credentials saved by avClientStart, so they are null if that was not called
		// first.
		m_eventIndex = AVAPIs.avClientStart(m_sid, m_username, m_password, timeout_sec, pSrvType, EVENT_CHANNEL_ID);	    	    
		return m_eventIndex;
	}
    
    /**
     * Only byte 4 of VB changes; when run is false, nothing is sent and the value takes effect at
     * the next startStreaming.
     */
    public void setVideoQ(boolean vga, boolean run) {
        if (vga)
            VB[4] = 1;
        else
            VB[4] = 0;
        if (run) {
            // A failed send is only printed, and VB[4] keeps the new value either way.
            int ret = AVAPIs.avSendIOCtrl(m_avIndex, IOTYPE_USER_IPCAM_SETSTREAMCTRL_REQ, VB, 8);
            if(ret < 0)
            {
                System.out.printf("start_ipcam_stream failed[%d]\n", ret);
            }
        }
    }

    public boolean getVideoQ() {
       return VB[4] == 1;
    }	
	
	/**
	 * Sends four IO controls in order, each only if the one before succeeded; m_session_status
	 * holds the last result, and true is returned only when all four succeed.
	 */
	public boolean startStreaming ()
	{
	    boolean ok = false;
	    
	    // inner "send data delay" IO control
	    m_session_status = AVAPIs.avSendIOCtrl(m_avIndex, 255, new byte[2], 2);
        if(m_session_status < 0)
        {
            System.out.printf("start_ipcam_stream failed[%d]\n", m_session_status);
        }
        else
        {
        	// Sends VB, so the quality chosen with setVideoQ is applied when the stream starts.
        	m_session_status = AVAPIs.avSendIOCtrl(m_avIndex, IOTYPE_USER_IPCAM_START, VB, 8);            
            if(m_session_status < 0)
            {
                System.out.printf("start_ipcam_stream failed[%d]\n", m_session_status);
            }
            else
            {
            	byte[] bAudioGpsFlag = new byte[8];
                bAudioGpsFlag[0] = 0;
                bAudioGpsFlag[1] = 0;
                bAudioGpsFlag[2] = 0;
                bAudioGpsFlag[3] = 0; //filter
            	m_session_status = AVAPIs.avSendIOCtrl(m_avIndex, IOTYPE_USER_IPCAM_AUDIOSTART, bAudioGpsFlag, bAudioGpsFlag.length);
                if(m_session_status < 0)
                {
                    System.out.printf("start_ipcam_stream failed[%d]\n", m_session_status);
                }
                else
                {
                	byte[] ioMsg = new byte[8];				
    				// ByteBuffer writes 20 as {0,0,0,0x14}; reversing it into ioMsg gives the
    				// little-endian {0x14,0,0,0}.
    				byte[] bytes = ByteBuffer.allocate(4).putInt(EVENT_CHANNEL_ID).array();
    				ioMsg[0] =	bytes[3];
    				ioMsg[1] = bytes[2];
    				ioMsg[2] = bytes[1];
    				ioMsg[3] = bytes[0];			
    
    				// start event channel
    				m_session_status = AVAPIs.avSendIOCtrl(m_avIndex, AVIOCTRL_MSGTYPE.IOTYPE_USER_IPCAM_EL_EVENT_START, ioMsg, ioMsg.length);
    				if(m_session_status < 0) 
    				{		            	
    					System.out.printf("start_ipcam_stream failed[%d]\n", m_session_status);
    				}    		
    				else
    				{
    					ok = true;
    				}
                }
            }    		
        }
	    
	    return ok;
	}
	
	
	public void avClientStop ()
	{
		// m_avIndex is left unchanged, unlike m_eventIndex in avEventStop.
		AVAPIs.avClientStop(m_avIndex);
	    System.out.printf("avClientStop OK\n");
	}
	
	public void avEventStop ()
	{
		AVAPIs.avClientStop(m_eventIndex);
		m_eventIndex = -1;
	    System.out.printf("avEventStop OK\n");
	}	
	
	public void Session_Close ()
	{
		IOTCAPIs.IOTC_Session_Close(m_sid);		
	    System.out.printf("IOTC_Session_Close OK\n");
	}
	
	public void DeInitialize ()
	{
		IOTCAPIs.IOTC_DeInitialize();		
	    System.out.printf("StreamClient exit...\n");
	}
	
	public void setUID (String UID)
	{
		m_uid = UID;
	}		
	
	public int getConnectionMode ()
	{	
		// Mode from the last Session_Check; 0 before any check.
		return m_info.Mode;
	}	
	
	//------------------------------------------------------------------------------//	
	// Return Values Functions
	//------------------------------------------------------------------------------//
	public String getDeviceIP ()
	{
		return m_device_IP;
	}
	
	public int getConnectionStatus ()
	{
		return m_connection_status;
	}
	
	public int getSessionStatus ()
	{
		return m_session_status;
	}	
	
	//------------------------------------------------------------------------------//
	// Retrive new IP through P2P Channel
	//------------------------------------------------------------------------------//	
	public static byte[] intToByteArray(int value) { 
        // Big-endian, most significant byte first: 0x00000036 becomes {0,0,0,0x36}. The reversed
        // copies used elsewhere are little-endian.
        byte[] b = new byte[4]; 
        b[3] = (byte) (value & 0xFF); 
        b[2] = (byte) (value >> 8 & 0xFF); 
        b[1] = (byte) (value >> 16 & 0xFF); 
        b[0] = (byte) (value >> 24 & 0xFF); 
        return b; 
	} 	
	
	public String getDeviceIP_via_P2P()
	{
		int[] pioType = new int[1];
		byte[] ioCtrlBuf = new byte[MAX_SIZE_IOCTRL_BUF];
		// Each pass resends the request. The loop repeats on a receive timeout (-20011) or on a
		// received message of another type, and stops on the expected response or any other error.
		while (true)
		{
			// prepare message 
			int timeout_ms = 2000;	
			String request_cmd = new String("/param.cgi?action=list&group=Interface1.Net.IPAddress");
			// The request is 53 characters, so msg_len is 54 with the terminating zero and sendBuf
			// is 8 + 54 = 62 bytes.
			int msg_len = request_cmd.length() + 1;
			int wriet_pos = 0;
			byte[] sendBuf = new byte[8 + msg_len];
			sendBuf[wriet_pos++] = 0; // reserved
			sendBuf[wriet_pos++] = 0;
			sendBuf[wriet_pos++] = 0;
			sendBuf[wriet_pos++] = 0;
			// The length header here is big-endian, while sendCGICommand writes the same field
			// little-endian.
			byte[] lengthBytes = intToByteArray(msg_len);
			for (int j = 0; j < 4; j++)
				sendBuf[wriet_pos++] = lengthBytes[j];		
			
			byte[] payload = request_cmd.getBytes();
			for (int u = 0; u < msg_len -1; u ++)
				sendBuf[wriet_pos++] = payload[u];
			sendBuf[wriet_pos++] = 0; // null terminate
			
			
			// send cgi message
			m_session_status = AVAPIs.avSendIOCtrl(m_avIndex, AVIOCTRL_MSGTYPE.IOTYPE_USER_IPCAM_EL_API_REQ, sendBuf, sendBuf.length); 		
			if (m_session_status < 0 ) 
			{
				System.out.printf("start_ipcam_stream failed[%d]\n", m_session_status);	
				// A send failure returns null without changing m_device_IP.
				return null;
			}
			// received cgi result			
			m_session_status = AVAPIs.avRecvIOCtrl(m_avIndex, pioType, ioCtrlBuf, MAX_SIZE_IOCTRL_BUF, timeout_ms);			
			if (m_session_status >= 0)// process received data
			{
				if (pioType[0] == AVIOCTRL_MSGTYPE.IOTYPE_USER_IPCAM_EL_API_RESP)
				{
					// The whole 1024-byte buffer is decoded, and trim drops the zero padding after
					// the reply.
					String tmpString = new String(ioCtrlBuf).trim();						
					// If the prefix is missing, m_device_IP keeps its previous value, but the loop
					// still ends.
					if (tmpString.startsWith("Interface1.Net.IPAddress=")) {
                        m_device_IP = tmpString.replace("Interface1.Net.IPAddress=", "");
                    }
		            System.out.printf("m_target_ip_address = %s\n", m_device_IP);
		            break;
				}				
			}
			else if (m_session_status == -20011) // timeout
			{
				// retry
			}
			else
			{
				System.out.printf("avRecvIOCtrl error, code[%d]\n", m_session_status);		
				m_device_IP = null;
				break;
			}			
		}
					
		return m_device_IP;
	}	
	
	//------------------------------------------------------------------------------//	
	// Audio Video Functions
	//------------------------------------------------------------------------------//
	public int avRecvFrameData (byte[] buf, int bufMaxSize, byte[] pFrmInfo, int FrmInfoMaxSize, int[] pFrmNo)
	{
		int[] outBufSize = new int[1]; 	    
	    int[] outFrmSize = new int[1]; 	    
	    int[] outFrmInfoSize = new int[1];
	    // The output buffer, frame and info sizes are discarded; only the library's return value
	    // reaches the caller.
	    return AVAPIs.avRecvFrameData2(m_avIndex, buf, bufMaxSize, outBufSize,
				outFrmSize, pFrmInfo, FrmInfoMaxSize, outFrmInfoSize, pFrmNo);							
	}
	
	public int avRecvAudioData (byte[] buf, int bufMaxSize, byte[] pFrmInfo, int FrmInfoMaxSize, int[] pFrmNo)
	{				
	    return AVAPIs.avRecvAudioData(m_avIndex, buf, bufMaxSize, pFrmInfo, FrmInfoMaxSize, pFrmNo);							
	}
	
	public int avRecvEventData (byte[] buf, int bufMaxSize, byte[] pFrmInfo, int FrmInfoMaxSize, int[] pFrmNo)
	{
		int[] outBufSize = new int[1]; 	    
	    int[] outFrmSize = new int[1]; 	    
	    int[] outFrmInfoSize = new int[1];
	    // Same as avRecvFrameData, but reads from the event channel index.
	    return AVAPIs.avRecvFrameData2(m_eventIndex, buf, bufMaxSize, outBufSize,
				outFrmSize, pFrmInfo, FrmInfoMaxSize, outFrmInfoSize, pFrmNo);							
	}	
	
	public int avCheckAudioBuf ()
	{				
	    return AVAPIs.avCheckAudioBuf (m_avIndex);							
	}
	
	public int avCheckEventBuf ()
	{				
	    // Calls avCheckAudioBuf with the event index.
	    return AVAPIs.avCheckAudioBuf (m_eventIndex);							
	}
	
	//------------------------------------------------------------------------------//
	// Send CGI Command to Device via P2P Channel
	//------------------------------------------------------------------------------//		
	public int sendCGICommand (String commandString)
	{
		int ret = 0;	
		m_lastCGICommandResult = null;
		
		final int bufSize = 512;
		// Counts bytes in the default charset, not characters, so multi-byte text gets its true
		// length.
		int commandStringLength = commandString.getBytes().length;
		// The buffer is at least 512 bytes: a 20-byte command is sent as 512 bytes with zero
		// padding, and a 600-byte one as 608.
		byte[] ctrlBuf = new byte[Math.max(bufSize, 8 + commandStringLength)];
		// Bytes 0 to 3 stay zero. At 504 bytes or more the command fills the buffer to its end
		// with no zero after it.
		ctrlBuf[0] = 0;

		// Make standard IOCtrl Header
		byte[] bytes = ByteBuffer.allocate(4).putInt(commandStringLength).array();
		// Length written little-endian, unlike the big-endian header in getDeviceIP_via_P2P.
		ctrlBuf[4] = bytes[3];
		ctrlBuf[5] = bytes[2];
		ctrlBuf[6] = bytes[1];
		ctrlBuf[7] = bytes[0];
		
		
		 // Copies the commandStringLength bytes of the command.
		 System.arraycopy(commandString.getBytes(), 0, ctrlBuf, 8, commandStringLength);

		// Only sends the request; waitCGICommandResult collects the reply.
		ret = AVAPIs.avSendIOCtrl(m_avIndex, AVIOCTRL_MSGTYPE.IOTYPE_USER_IPCAM_EL_API_REQ, ctrlBuf, ctrlBuf.length);
		if (ret < 0)
		{
			System.out.printf("Send CGI Command failed[%d]\n", ret);
		}
		return ret;
	}
	
	public String waitCGICommandResult()
	{
		// Each receive waits up to 30 seconds, and there is no limit on the total number of
		// passes.
		int timeout_ms = 30000;	
		int[] pioType = new int[1];
		byte[] ioCtrlBuf = new byte[MAX_SIZE_IOCTRL_BUF];
		int ret;
		boolean bShouldFinished = false;
		String resultString = "";
		// Runs only while m_session_status is not negative. That field is set by the last session check or IO
		// control made through this class, not by sendCGICommand, so any other value returns "" at
		// once.
		while(!bShouldFinished && m_session_status >= 0)
		{			
			ret = AVAPIs.avRecvIOCtrl(m_avIndex, pioType, ioCtrlBuf, MAX_SIZE_IOCTRL_BUF, timeout_ms);
			
			// A zero return loops again, and any negative return, a timeout included, ends with
			// whatever was gathered so far.
			if (ret == 0)
			{
				continue;
			}
			else if (ret <= 0)
			{
				break;
			}	
			else
			{
				if (pioType[0] == AVIOCTRL_MSGTYPE.IOTYPE_USER_IPCAM_EL_API_RESP)
				{					
					// Only the first ret bytes are decoded, and trim strips the chunk's zero
					// terminator before it is appended.
					resultString += new String(ioCtrlBuf, 0, ret).trim();
					
					// a trailing null byte marks the last chunk of the result
					if (ioCtrlBuf[(ret - 1)] == 0)
					{
						bShouldFinished = true;
						// If the loop ends before a terminated chunk, the partial string is
						// returned and getLastCGICommandResult stays null.
						m_lastCGICommandResult = resultString;
					}
				}				
			}
		}
		
		return resultString;
	}
	
	public String getLastCGICommandResult()
	{	
		return m_lastCGICommandResult;
	}
	
    //------------------------------------------------------------------------------//
	// Talking Functions
	//------------------------------------------------------------------------------//		    
	public int avTalkStart (long timeout_sec)
	{	
		int ret;
		// The free channel is sent to the camera little-endian in SPEAKERSTART, and an AV server
		// with null credentials is then started on it. The method returns that channel, or -1 on
		// failure.
		int freeChannelID = IOTCAPIs.IOTC_Session_Get_Free_Channel(m_sid);

				
		int IOMsgStructLength = 8;
		byte[] ioMsg = new byte[IOMsgStructLength];
		byte[] bytes = ByteBuffer.allocate(4).putInt(freeChannelID).array();
				
		ioMsg[0] =	bytes[3];
		ioMsg[1] = bytes[2];
		ioMsg[2] = bytes[1];
		ioMsg[3] = bytes[0];
		
		m_session_status = AVAPIs.avSendIOCtrl(m_avIndex, IOTYPE_USER_IPCAM_SPEAKERSTART, ioMsg, IOMsgStructLength);			
		if(m_session_status < 0) 
		{		            	
			Log.e("DP2PContext", "IOTYPE_USER_IPCAM_SPEAKERSTART failed[" + String.valueOf(m_session_status) + "]\n");
			ret = -1;
		}
	    else 
	    {		    
			// On a failure here the camera is told to stop its speaker again.
			m_TalkSessionAVIndex = AVAPIs.avServStart(m_sid, null, null, timeout_sec, 0, freeChannelID);			
			if (m_TalkSessionAVIndex < 0)
			{
				Log.e("DP2PContext", "avServStart failed[" + String.valueOf(m_TalkSessionAVIndex) + "]\n");
				AVAPIs.avSendIOCtrl(m_avIndex, IOTYPE_USER_IPCAM_SPEAKERSTOP, ioMsg, IOMsgStructLength);
				m_TalkSessionAVIndex = -1;
				ret = -1;
			}    			
			else
			{
				m_talkChannekID = freeChannelID;
				ret = m_talkChannekID;
			}
	    }
		
		return ret;
	}
	
	/**
	 * Returns false without sending while a stop is in progress or when no talk session exists.
	 */
	public boolean sendAudioToTalkSession(byte[] adpcmData)
	{		
		boolean ok = false;
		if (!talkSessionStopping) 
		{
			if (m_TalkSessionAVIndex != -1) 
			{
				FRAMEINFO_t talkSessionFrameInfo = new FRAMEINFO_t();		
				// The byte 0x8B (-117) widens to the short -117; the cast back to byte in the
				// header gives 0x8B again.
				talkSessionFrameInfo.codec_id = MEDIA_CODEC_AUDIO_ADPCM ;
				// (3<<3)|(1<<2)|(1<<1)|1 = 24+4+2+1 = 31, or 0x1F.
				talkSessionFrameInfo.flags = (3<<3) | (AUDIO_DATABITS_16<<2) | (AUDIO_CHANNEL_STERO<<1) | 1 ;
				talkSessionFrameInfo.timestamp = (int) (System.nanoTime() / 1000000);
				talkSessionFrameInfo.reserve2 = 0x40;
					
				// Header layout: byte 0 codec, byte 2 flags, bytes 8 to 11 payload length
				// little-endian, bytes 12 to 15 timestamp; all other bytes stay zero.
				byte[] talkSessionFrameInfoByteArray = new byte[16];
				talkSessionFrameInfoByteArray[0] = (byte)talkSessionFrameInfo.codec_id;
				talkSessionFrameInfoByteArray[2] = talkSessionFrameInfo.flags;					
				byte[] bytes = ByteBuffer.allocate(4).putInt(adpcmData.length).array();
				talkSessionFrameInfoByteArray[8] =	bytes[3];
				talkSessionFrameInfoByteArray[9] = bytes[2];
				talkSessionFrameInfoByteArray[10] = bytes[1];
				talkSessionFrameInfoByteArray[11] = bytes[0];
				// A fresh nanoTime in milliseconds, truncated to 32 bits. It is not
				// the value stored in talkSessionFrameInfo.timestamp.
				bytes = ByteBuffer.allocate(4).putInt((int) (System.nanoTime() / 1000000)).array();
				talkSessionFrameInfoByteArray[12] =	bytes[3];
				talkSessionFrameInfoByteArray[13] = bytes[2];
				talkSessionFrameInfoByteArray[14] = bytes[1];
				talkSessionFrameInfoByteArray[15] = bytes[0];						
				
	            int ret = AVAPIs.avSendAudioData(m_TalkSessionAVIndex, adpcmData, adpcmData.length, talkSessionFrameInfoByteArray, 16);
	            
	            if(ret<0) 
	            {		            	
	            	Log.e("DP2PClientContext", "avSendAudioData fail,error code:[" + String.valueOf(ret) + "]");	               
	            }
	            else
	            {
	            	ok = true;
	            }	       		                
			}		
		}
		return ok;
	}		
	
	 public boolean avTalkStop ()
	{					
		boolean ok = false;
		if (!talkSessionStopping) 
		{
			// The server is stopped and its index cleared before the camera is told, so audio
			// sends stop even if the IO control then fails.
			talkSessionStopping = true;						
			// Also called when no talk session was started, with the index at -1.
			AVAPIs.avServStop(m_TalkSessionAVIndex);			
			m_TalkSessionAVIndex = -1;
	  		
			int IOMsgStructLength = 8;
			byte[] ioMsg = new byte[IOMsgStructLength];				
			byte[] bytes = ByteBuffer.allocate(4).putInt(m_talkChannekID).array();
						
			ioMsg[0] =	bytes[3];
			ioMsg[1] = bytes[2];
			ioMsg[2] = bytes[1];
			ioMsg[3] = bytes[0];
				
			m_session_status = AVAPIs.avSendIOCtrl(m_avIndex, IOTYPE_USER_IPCAM_SPEAKERSTOP, ioMsg, IOMsgStructLength);
	        if(m_session_status < 0) 
	        {		            	
	           	System.out.printf("IOTYPE_USER_IPCAM_SPEAKERSTOP failed[%d]\n", m_session_status);
	        }
	        else
	        {
	        	// The channel id is kept when the send fails, so a later avTalkStop names the same
	        	// channel again.
	        	m_talkChannekID = -1;
	    		ok = true;
	        }			
	        // Cleared on both paths, so avTalkStop can run again.
	        talkSessionStopping = false;
		}	    				
		return ok;		
	}
	 

}
