/*
 * Bridges script calls to a shared speech recognizer and speech synthesizer, answering through
 * module contexts saved when each call starts. The configuration calls store the settings, push
 * them to the engines and register the two inner listeners. The start calls then set the mode
 * flags and start the engine. VRListener sends results, errors and cancel events to the one-shot
 * or continuous context according to recognizerMode, and sends volume levels to an optional
 * listener context. Synthesized audio is written to one fixed file per format, reported to the
 * synthesis context, and played by a Player whose stop and finish callbacks report back to that
 * same context.
 */
package com.dorrobex.wximagerecognizer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.qq.wx.voice.data.recognizer.VoiceRecognizer;
import com.qq.wx.voice.data.recognizer.VoiceRecognizerListener;
import com.qq.wx.voice.data.recognizer.VoiceRecognizerResult;
import com.qq.wx.voice.data.recognizer.VoiceRecordState;
import com.qq.wx.voice.synthesizer.SpeechSynthesizer;
import com.qq.wx.voice.synthesizer.SpeechSynthesizerListener;
import com.qq.wx.voice.synthesizer.SpeechSynthesizerResult;
import com.qq.wx.voice.synthesizer.SpeechSynthesizerState;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The module is its own Player callback, so playback state reaches the context of the last
 * synthesis call.
 */
public class UzWxVoicePlus extends UZModule implements Player.PlayerCallback  {
   
	private UZModuleContext startContinus;//持续识别 上传文件
	private UZModuleContext startmoduleContext ;//一次性录入
	private UZModuleContext mUzModuleContext;//语音合成回调上下文
	private String TAG = UzWxVoicePlus.class.getSimpleName();
	/**
	 * These recognizer settings are filled by speechRecognizerConfiguration and applied again on
	 * every start. A start before any configuration therefore uses a silence time of 0 and result
	 * type 0.
	 */
	private String recognizerAppId;
	private double recognizerSilTime;
	private int recognizerResultType;
	/**
	 * SyListener reads this to pick the file extension: 0 gives mp3, 1 gives wav, 2 gives amr, and
	 * any other value falls back to mp3.
	 */
	private int voiceFormat;

    private VRListener mListener = new VRListener();
    private SyListener mSyListener = new SyListener();
    private Player mPlayer;
    private int recognizerMode=-1;
    /**
     * Holds the path of the last synthesized file that was written.
     */
    private String resFile = null;
    //语音音量回调
    private UZModuleContext addRecognizeVolumListenerModuleContext;

	public UzWxVoicePlus(UZWebView webView) {
		super(webView);
	}
	
	
	/**
	 * @param moduleContext (appId,silTime,resultType)
	 * appId开发者自己的AppId 
	 * silTime静音时间，默认为：1.5   单位秒
	 * resultType  返回识别结果的类型，默认为0
	 * Recognizer配置
	 */
	public void jsmethod_speechRecognizerConfiguration(UZModuleContext moduleContext){
		recognizerAppId = moduleContext.optString("appId");
		recognizerSilTime = moduleContext.optDouble("silTime",1.5);//单位秒
		recognizerResultType = moduleContext.optInt("resultType",0);
	    // Registers the one listener that every recognition mode, including file input, reports
	    // through.
	    VoiceRecognizer.shareInstance().setListener(mListener);
	    VoiceRecognizer.shareInstance().setResultType(recognizerResultType);           //识别结果返回格式
	    // silTime is in seconds and the engine takes milliseconds, so the default 1.5 becomes
	    // 1500. The int cast truncates, so 0.0015 becomes 1.
	    VoiceRecognizer.shareInstance().setSilentTime((int) (recognizerSilTime*1000)); //尾端静音时长
	    // Any nonzero return counts as failure and is only shown as a toast. The settings stored
	    // above are kept either way.
	    int ret = VoiceRecognizer.shareInstance().init(context().getApplicationContext(), recognizerAppId); //appid - 开发者自己的AppId
	    if(ret != 0) Toast.makeText(context(), "初始化失败", Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * @param moduleContext
	 * 启动Recognizer识别器
	 */
    public void jsmethod_startSpeechRecognizer(UZModuleContext moduleContext) {
    	startmoduleContext = moduleContext;
    	int ret;
    	// Mode 0 sends later recognizer events to startmoduleContext.
    	recognizerMode=0;
	    VoiceRecognizer.shareInstance().setResultType(recognizerResultType);           //识别结果返回格式
	    VoiceRecognizer.shareInstance().setSilentTime((int) (recognizerSilTime*1000)); //尾端静音时长
        // One-shot mode turns both continuous flags off and passes a timeout of 5000 to the
        // engine.
        VoiceRecognizer.shareInstance().setContRes(false);
        VoiceRecognizer.shareInstance().setContReco(false);
        VoiceRecognizer.shareInstance().setTimeout(5000);
        // A negative return counts as failure, and nothing is sent to the caller beyond the toast.
        ret = VoiceRecognizer.shareInstance().start();
        if(ret<0) Toast.makeText(mContext, "启动语音识别失败", Toast.LENGTH_SHORT).show();
    }
   
    /**
     * @param moduleContext
     * 终止语音识别
     */
    public void jsmethod_finishSpeechRecognizer(UZModuleContext moduleContext){
    	// This makes the same cancel call as cancelSpeechRecognizer. A Canceled state from the
    	// engine then reaches the active context through onGetVoiceRecordState.
    	VoiceRecognizer.shareInstance().cancel();
    }
    
    /**
     * @param moduleContext
     * 主动取消语音识别
     */
    public void jsmethod_cancelSpeechRecognizer(UZModuleContext moduleContext){
    	VoiceRecognizer.shareInstance().cancel();	
    }
    
    /**
     * @param moduleContext
     * 开启持续语音识别
     */
    public void jsmethod_startContinusRecognizer(UZModuleContext moduleContext){
    	int ret;
    	// Continuous and file recognition share startContinus and recognizerMode 1, so whichever
    	// started last receives the results.
    	recognizerMode=1;
    	startContinus = moduleContext;
	    VoiceRecognizer.shareInstance().setResultType(recognizerResultType);           //识别结果返回格式
	    VoiceRecognizer.shareInstance().setSilentTime((int) (recognizerSilTime*1000)); //尾端静音时长
        // Both continuous flags are on here, and unlike the one-shot and file modes no timeout is
        // set.
        VoiceRecognizer.shareInstance().setContRes(true);
        VoiceRecognizer.shareInstance().setContReco(true);
        ret = VoiceRecognizer.shareInstance().start();
        if(ret<0) Toast.makeText(mContext, "启动语音识别失败", Toast.LENGTH_SHORT).show();
    }
    
    /**
     * @param moduleContext
     * 终止持续语音识别
     */
    public void jsmethod_finishContinusRecognizer(UZModuleContext moduleContext){
    	VoiceRecognizer.shareInstance().cancel();	
    }
    
    
    /**
     * @param moduleContext (appId,volumn,voiceFormat)
     * appId 开发者AppId 
     * volumn 音量，默认为1
     * voiceFormat 默认输出音频文件格式：0（MP3）
     * 初始化语音合成球配置
     */
    public void jsmethod_speechSynthesizerConfiguration(UZModuleContext moduleContext){
		String appId = moduleContext.optString("appId");
		// Volume is read as a string and parsed with Float.parseFloat, so a non-numeric value
		// throws NumberFormatException out of this call.
		String volumn = moduleContext.optString("volumn","1");
		voiceFormat = moduleContext.optInt("voiceFormat",0);
		// With an empty appId nothing is configured and no new Player is created.
		if(!TextUtils.isEmpty(appId)){
	        SpeechSynthesizer.shareInstance().setListener(mSyListener);     
	        SpeechSynthesizer.shareInstance().setFormat(voiceFormat);              
	        SpeechSynthesizer.shareInstance().setVolume(Float.parseFloat(volumn));
            SpeechSynthesizer.shareInstance().setOpenLogCat(true);                        
	        int mInitSucc = SpeechSynthesizer.shareInstance().init(mContext, appId); 
	        if(mInitSucc != 0) Toast.makeText(context(), "初始化语音合成失败", Toast.LENGTH_SHORT).show();
			// A new Player is built on each call with a non-empty appId, even when init returned
			// nonzero.
			mPlayer = new Player(this);
		}
    }
    
    /**
     * @param moduleContext (text) 
     * text:所要播放的文字
     * 开启SpeechSynthesizer语音合成
     */
    public void jsmethod_startSpeechSynthesizer(UZModuleContext moduleContext){
    	// The context is stored before the text check, so even an empty text makes it the target
    	// for later synthesis and playback events.
    	mUzModuleContext = moduleContext;
    	String text = moduleContext.optString("text");
    	int ret;
    	if(!TextUtils.isEmpty(text)){
            ret = SpeechSynthesizer.shareInstance().start(text);   
            // Only -403 is checked, and the toast ties it to text over 1024 characters; other
            // return values are ignored.
            if(	ret == -403){
            	Toast.makeText(context(), "字符数超过1024", Toast.LENGTH_SHORT).show();
            }
    	}
    }
    
    /**
     * @param moduleContext
     * 取消SpeechSynthesizer语音合成
     */
    public void jsmethod_cancelSpeechSynthesizer(UZModuleContext moduleContext){
    	SpeechSynthesizer.shareInstance().cancel();
    	// The player is stopped only when it exists and is currently playing.
    	if(mPlayer != null && mPlayer.isPlaying()){
    		mPlayer.stop();
    	}
    }
    
    /**
     * @param moduleContext
     * 添加监听
     */
    public void jsmethod_addRecognizeVolumListener(UZModuleContext moduleContext){
    	
    	// Only one volume listener is kept, so a later call replaces the earlier context.
    	addRecognizeVolumListenerModuleContext = moduleContext;
    }
 
    /**
     * @param moduleContext
     * 删除监听
     */
    public void jsmethod_removeRecognizeVolumListener(UZModuleContext moduleContext){
    	addRecognizeVolumListenerModuleContext = null;
    }
    /**
     * 识别结果回调监听器类
     */
    class VRListener implements VoiceRecognizerListener{
    	private String resultText;//语音识别后转换的文字

    	//识别结果回调
		@Override
		public void onGetResult(VoiceRecognizerResult result) {
			JSONObject ret = null;
			try {
				ret = new JSONObject();
            	resultText = getResult(result);
            	// getResult returns an empty string only for a null result or a null word list. A
            	// word list with no usable words still yields a line break, so it is sent.
            	if(!TextUtils.isEmpty(resultText)){
                	// Intermediate results carry only result, while the final one also carries
                	// eventType complete.
                	if(result.isEnd) ret.put("eventType",  "complete");
                	ret.put("result", resultText);	
        			// recognizerMode routes recognizer callbacks: 0 sends them to the one-shot
        			// context, 1 to the continuous or file context, and the initial -1 drops them.
        			if(recognizerMode ==0 ){
        				if(startmoduleContext != null) 
        					startmoduleContext.success(ret,false);
        				
        			}else if(recognizerMode ==1 ){
        				if(startContinus != null) 
        					startContinus.success(ret,false);
        			}
            	}
			} catch (Exception e) {
				Log.e(TAG, "e.toString()");
			}
		}

		@Override
		public void onGetError(int errorCode) {
			try {
				JSONObject ret = new JSONObject();
				// Errors go through success with eventType error rather than through a failure
				// callback.
				ret.put("eventType",  "error");
				ret.put("errorCode", errorCode);	
    			if(recognizerMode ==0 ){
    				if(startmoduleContext != null) 
    					startmoduleContext.success(ret,false);
    				
    			}else if(recognizerMode ==1 ){
    				if(startContinus != null) 
    					startContinus.success(ret,false);
    			}
			} catch (Exception e) {}
		}

		@Override
		public void onGetVoiceRecordState(VoiceRecordState state) {
			try {
				JSONObject ret = new JSONObject();
				Log.e("State", state.toString());
				// Only Canceled is forwarded, as eventType cancel; Start and every other state are
				// only logged.
				if(state == VoiceRecordState.Start){
				}else if(state == VoiceRecordState.Canceled){
					ret.put("eventType",  "cancel");	
	    			if(recognizerMode ==0 ){
	    				if(startmoduleContext != null) 
	    					startmoduleContext.success(ret,false);
	    				
	    			}else if(recognizerMode ==1 ){
	    				if(startContinus != null) 
	    					startContinus.success(ret,false);
	    			}
				}
			} catch (Exception e) {}
		}

		@Override
		public void onGetVoicePackage(byte[] pack, String getArgs) {}

		@Override
		public void onVolumeChanged(int volume) {
			// Volume events are sent only while a listener context is registered, whatever the
			// recognizerMode.
			if(addRecognizeVolumListenerModuleContext != null){
				JSONObject ret = new JSONObject();
				try {
					ret.put("volumn",volume);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				addRecognizeVolumListenerModuleContext.success(ret, false);
			}
		}	
    }  
    
    /**
     * 从VoiceRecognizerResult中获得识别文本字符串
     * @param  result
     * @return 识别文本字符串
     */
    private String getResult(VoiceRecognizerResult result){
        // Builds one string from the word list, skipping null words and words with null text.
        if(result != null && result.words != null){
            int wordSize = result.words.size();
            StringBuilder results = new StringBuilder();
            for(int i=0; i<wordSize; i++){
            	VoiceRecognizerResult.Word word = result.words.get(i);
                if(word != null && word.text != null){
                	// Each word gets a leading CRLF and loses its spaces, and a final CRLF closes
                	// the string. For example, words "a b" and "c" give "\r\nab\r\nc\r\n", and an
                	// empty list gives just "\r\n".
                	results.append("\r\n");
                	results.append( word.text.replace(" ", ""));
                }
            }
            results.append("\r\n");
            return results.toString();
        }
        return "";
    }
    
    /**
     * 语音合成回调监听器类
     */
    class SyListener implements SpeechSynthesizerListener {
        @SuppressLint("SimpleDateFormat")
		@Override  
        public void onGetResult(SpeechSynthesizerResult res) {
           byte[] speech = res.speech;
           String filepath; 
           
	      	String status=Environment.getExternalStorageState();
	      	boolean sdCardExist = status.equals(Environment.MEDIA_MOUNTED); 
	      	if (!sdCardExist) { 
	      		File mediaFilesDir = context().getDir("mediaFiles", Context.MODE_PRIVATE); 
	      		filepath = mediaFilesDir.getPath();
	      	} else { 
	      		filepath = makeRealPath("fs://mm");
	      		File outputpath = new File(filepath);
	      		if(!outputpath.exists()){
	      			outputpath.mkdirs();
	      		}
	      	} 
	      	File outputFile;
	      	String voiceType = ".mp3";
	      	if(voiceFormat == 0){
	      		voiceType = ".mp3";
	      	}else if(voiceFormat == 1){
	      		voiceType = ".wav";
	      	}else if(voiceFormat == 2){
	      		voiceType = ".amr";
	      	}
	        // The file name is fixed per format, so each result overwrites the last one. For
	        // example, format 1 gives <dir>/wxVoice.wav.
	        String voiceFileName = filepath + "/wxVoice" + voiceType;
	        outputFile = new File(voiceFileName);
	        // A failed createNewFile is only logged, and the FileOutputStream below decides
	        // whether writing can go ahead.
	        if(!outputFile.exists()){
	      	    try {
	      	    	outputFile.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
	        }
	        FileOutputStream voiceOutputStream = null;
			try {
				// Opening the stream this way truncates whatever the file held before.
				voiceOutputStream = new FileOutputStream(outputFile);
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
				// If the file cannot be opened, nothing is reported or played.
				return;
			}
	    		// An empty speech array writes, reports and plays nothing.
	    		if (speech.length != 0) {
	    			try {
						voiceOutputStream.write(speech);
					} catch (IOException e) {
						e.printStackTrace();
					} finally {
						try {
							voiceOutputStream.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
	    			// The path is reported to the caller before playback starts.
	    			resFile = voiceFileName;
					JSONObject ret = new JSONObject();
					try {
						ret.put("recognizeFile", resFile);
					    if(mUzModuleContext != null)
					    mUzModuleContext.success(ret,false);
					} catch (JSONException e) {
						e.printStackTrace();
					}	
					try {
						// mPlayer is set only by speechSynthesizerConfiguration with a non-empty
						// appId.
						mPlayer.playFile(resFile);
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					} catch (SecurityException e) {
						e.printStackTrace();
					} catch (IllegalStateException e) {
						e.printStackTrace();
					}
	    		}
        }  
        
		@Override
		public void onGetError(int errorCode) {
			JSONObject ret;
			try {
				ret = new JSONObject();
				ret.put("eventType",  "error");
				ret.put("errorCode", errorCode);	
			    // Synthesis errors go to the last synthesis context and are dropped if none has
			    // been stored.
			    if(mUzModuleContext != null)
			    mUzModuleContext.success(ret,false);
			} catch (Exception e) {}
		}
		
		@Override
		public void onGetVoiceRecordState(SpeechSynthesizerState state) {}
    } 

	@Override
	public void onGetPlayerStatePlaying() {}

	@Override
	public void onGetPlayerStatePause() {}

	@Override
	public void onGetPlayerStateStop() {
		try {
			JSONObject ret = new JSONObject();
			ret.put("eventType",  "cancel");	
		    mUzModuleContext.success(ret,false);
		} catch (Exception e) {}
	}

	@Override
	public void onGetPlayerStatefinish(){
		try {
			JSONObject ret = new JSONObject();
			ret.put("eventType",  "finishPlaying");	
		    mUzModuleContext.success(ret,false);
		} catch (Exception e) {}
	}
	

	/**
	 * @param moduleContext (path) 音频文件路径
	 * 引入audioFile方式识别
	 */
    public void jsmethod_voiceDataRead(UZModuleContext moduleContext){
    	int ret;
    	// File recognition shares mode 1 and startContinus with continuous recognition. It sets
    	// continuous results on, continuous recognition off, and a timeout.
    	recognizerMode=1;
    	startContinus = moduleContext;
	    VoiceRecognizer.shareInstance().setResultType(recognizerResultType);           //识别结果返回格式
	    VoiceRecognizer.shareInstance().setSilentTime((int) (recognizerSilTime*1000)); //尾端静音时长
        VoiceRecognizer.shareInstance().setContRes(true);
        VoiceRecognizer.shareInstance().setContReco(false);
        VoiceRecognizer.shareInstance().setTimeout(5000);
        ret = VoiceRecognizer.shareInstance().start();
        // Unlike the other start calls, failure here is reported to the caller through
        // MouleUtil.error instead of a toast.
        if(ret<0) MouleUtil.error(moduleContext, "启动语音识别失败");
        else {
    		String path = MouleUtil.getReadPath(this, moduleContext.optString("path"));
    		// When the path cannot be resolved, the engine has already been started and is not
    		// cancelled here.
    		if(path == null){
    			MouleUtil.error(moduleContext, "need path");
    		}else{
        		inputFileStream(path);
    		}
        }
    }
    
    /**
     * Feeds the file to the engine on the calling thread in chunks of up to 1024 bytes, then
     * appends an empty chunk with the end flag set to mark the data complete. For example, a
     * 2500-byte file becomes appends of 1024, 1024 and 452 bytes, followed by the end marker. If
     * the file cannot be opened, the method returns before any data or end flag is sent. Results
     * come back through VRListener in mode 1.
     */
    private void inputFileStream(String path){
		File inFile = new File(path);
		FileInputStream inputStream = null;
		try {
			inputStream = new FileInputStream(inFile);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return;
		}
		try {
			byte[] outByte = new byte[1024];
            int len;
            // read returns -1 at end of file, which ends the loop. Only len bytes of the reused
            // buffer are passed on, so stale bytes from earlier chunks are never sent.
            while ((len = inputStream.read(outByte, 0, 1024)) > 0) {
            	VoiceRecognizer.shareInstance().appendData(outByte,0, len,false);
			}
            // If a read throws, this end marker is skipped.
            VoiceRecognizer.shareInstance().appendData(null,0, 0,true);
	    	} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				inputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
    }
	
    /**
     * @param moduleContext
     * 完成引入audioFile方式识别
     */
    public void jsmethod_endVoiceDataRead(UZModuleContext moduleContext){
    	// This is the same cancel on the shared engine as the other stop calls, so it stops
    	// whichever mode is active.
    	VoiceRecognizer.shareInstance().cancel();	
    }
}
