/*
 * Prepares game resources on external storage before the app moves on. At start it makes sure a
 * DBOP folder and its Resources subfolder exist, then compares the res_v and res_v2 numbers in the
 * bundled UserDefault.xml with the copy on storage. When a bundled number is newer, it copies each
 * file named in list.json from the assets into Resources, as a chain of background threads in
 * which each one starts when the previous one finishes, sharing fileIndex and assetsFilesList as
 * the cursor. A separate path unzips Resources.zip in a worker thread and reports progress through
 * mBackgroundHandler. Each path that passes its checks ends in an MSG_UNZIPED message, whose
 * handler records the installed version and calls toUpdate; storage, space or copy failures show
 * retry-or-quit dialogs instead.
 */
package db.op.act;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import db.op.R;
import db.op.api.EnterImpl;
import db.op.lib.AssetCopy2SD;
import db.op.lib.BaseActivity;
import db.op.lib.Config;
import db.op.lib.CopyFileListener;
import db.op.lib.DBUtility;
import db.op.lib.FileTools;
import db.op.lib.NetCallbackListener;
import db.op.lib.NetTools;
import db.op.lib.SetCfg;
import db.op.sdk.ZipUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * The annotation silences the lint warning raised by the anonymous Handler subclass
 * mBackgroundHandler, which holds a reference to this activity.
 */
@SuppressLint("HandlerLeak")
public abstract class EnterActivity extends BaseActivity implements EnterImpl {
	 
	
	/**
	 * Unzip progress dialog, created anew by showPBar; it must exist before upZipFile runs, since
	 * that method sets its maximum and the MSG_UNZIPING handler updates it.
	 */
	public ProgressDialog pBar; 
	/**
	 * Per-file copy dialog whose maximum is the number of list.json entries and whose progress
	 * follows fileIndex.
	 */
	public ProgressDialog copyProgress;
	private AssetCopy2SD mAssetCopy2SD;
	
	/**
	 * UserDefault.xml and set.cfg are looked up inside the Resources folder, Resources.zip
	 * directly in the DBOP folder, and UserDefault.xml also at the assets root.
	 */
	private static  String UserDefaultFileName = "UserDefault.xml";
	private static  String zipFileName = "Resources.zip";
	private static  String resFileName = "Resources";
	private static  String setcfgFileName = "set.cfg";
	
	/**
	 * SharedPreferences file and key holding the res_v value saved after a completed copy, read
	 * back when the storage UserDefault.xml has no res_v.
	 */
	private final String SETTING_TAG_INFO = "UNZIPINFO";
	private final String SETTING_RES_UNZIP_V = "res_unzip_version";
	/**
	 * Bundled res_v as text, set by isNeedToUnzip; the default "0" means none was read, and the
	 * MSG_UNZIPED handler then saves nothing.
	 */
	private String res_unzip_version="0";
	/**
	 * Set only when the copy path starts, so MSG_UNZIPED saves the version only after a copy;
	 * cleared once saved.
	 */
	private boolean is_FLAG_COPYANDUNZIP = false;
	
	/**
	 * Message codes for mBackgroundHandler; worker threads post them so that dialog changes happen
	 * on the handler's thread.
	 */
	private final int  MSG_UNZIP = 1;
	private final int  MSG_UNZIPING = 2;
	private final int  MSG_UNZIPED = 3;
	private final int  MSG_SHOW_PBAR = 4;
	private final int  MSG_HIDE_PBAR = 5;
	private final int  MSG_UNZIP_ERROR = 6;
	
	/**
	 * Entries of list.json in file order, and the index of the entry being copied; only copyNext
	 * advances the index, and a retry after an error reuses it unchanged.
	 */
	private ArrayList<String> assetsFilesList = new ArrayList<String>();
	private int fileIndex = 0;
	
	/**
	 * Possible results of isNeedToUnzip, switched on in checkSDCard.
	 */
	private final int  FLAG_NOTHING = 0;
	private final int  FLAG_COPYANDUNZIP = 1;
	private final int  FLAG_JUSTUNZIP = 2;
	
	/**
	 * Paths appended to SetCfg.mServerUrl; the four positional arguments are the event type, the
	 * device model without whitespace, Config.PLATFORM and a version string built as res_v.res_v2.
	 */
	private final String beginUnzipCBUrl = "/RxhzwControl/servlet/DownloadFinish?type=%1$s&mobile=%2$s&platform=%3$s&filename=&old_version=%4$s&info=";
	private String finishUnzipCBUrl = "/RxhzwControl/servlet/DownloadFinish?type=%1$s&mobile=%2$s&platform=%3$s&filename=&old_version=%4$s&info=";
	
	/**
	 * Version numbers filled in by isNeedToUnzip; the asset values also build the version string
	 * sent to the server.
	 */
	private int res2_in_assets = 0;
	private int res2_in_sd = 0;
	private int m_res_int_assets = 0;
	private int m_res_int_sd = 0;
		
    @Override 
    protected void onCreate(Bundle savedInstanceState) { 
        super.onCreate(savedInstanceState);
        // Configuration and layout are set up before checkSDCard, which may show a dialog or start
        // copying at once.
        SetCfg.initSetCfg(this);
        Config.curActivity = this;
        setContentView(R.layout.update); 
        checkSDCard();
    } 
    
    
    /**
     * @return 0 no need update,1 copy and Unzip, 2 Unzip
     */
    private int isNeedToUnzip()
    {
    	// Both stay 0 when a file is missing or unreadable, so a missing storage copy lets any
    	// positive bundled number count as newer.
    	int res_int_assets = 0;
    	int res_int_sd = 0;
    	
    	//from assets
        try {
			// The asset is opened twice because getResVersion and getRes2Version each close the
			// stream they are given.
			res_int_assets = getResVersion(getResources().getAssets().open(UserDefaultFileName));
			
			// Kept as text for the MSG_UNZIPED handler, which saves it as the installed version.
			res_unzip_version  = res_int_assets + "";
			Log.v("Coping", "res_int_assets = " + res_int_assets);
			res2_in_assets = getRes2Version(getResources().getAssets().open(UserDefaultFileName));
			m_res_int_assets = res_int_assets;
		} catch (IOException e1) {
			Log.e("Coping", "res_int_assets error ");
			e1.printStackTrace();
		}
        //from sdcard
    		File UserDefaultFile = new File(sdPathFilePath + resFileName + File.separatorChar + UserDefaultFileName);
    		InputStream userDefaultInput;
			if(UserDefaultFile.exists())
			{
				try {
					userDefaultInput = new FileInputStream(UserDefaultFile); 
					res_int_sd = getResVersion(userDefaultInput);
					
					// Reopened because getResVersion closed the first stream.
					userDefaultInput = new FileInputStream(UserDefaultFile); 
					res2_in_sd = getRes2Version(userDefaultInput);
					// A storage copy without res_v falls back to the value saved after the last
					// copy, but only when set.cfg exists in Resources; the local variable hides
					// the field of the same name, so the field keeps the bundled value.
					if(res_int_sd== 0)
					{
						File setcfgFile = new File(sdPathFilePath + resFileName + File.separatorChar + setcfgFileName);
						if(setcfgFile.exists())
						{
							String res_unzip_version = getSharedPreferences(SETTING_TAG_INFO, MODE_PRIVATE).getString(SETTING_RES_UNZIP_V, "0");
							res_int_sd = Integer.parseInt(res_unzip_version);
							m_res_int_sd = res_int_sd;
						}
					}
					Log.v("Coping", "res_int_sd = " + res_int_sd);
					
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
			}	
			
			// Either bundled number being higher asks for a copy. Example: assets 5/2 against
			// storage 5/1 copies, while assets 5/1 against storage 6/1 does nothing, since neither
			// bundled number is higher.
			if(res2_in_assets > res2_in_sd)
			{
				return FLAG_COPYANDUNZIP;
			}
			
			if((res_int_assets > res_int_sd))
			{
				return FLAG_COPYANDUNZIP;
			}
			return FLAG_NOTHING;
    }
    
    /**
     * Returns the integer text of a res_v element from a UserDefault.xml stream, or 0 when parsing
     * fails or none is found, and closes the stream in every case. If the root contains a
     * descendant with the root's own tag name, res_v is taken from the first such element;
     * otherwise from the first res_v anywhere under the root. Entity reference expansion is turned
     * off on the parser factory.
     */
    private int getResVersion(InputStream input) {
    	int us_v  = 0;
    	DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
    	factory.setExpandEntityReferences(false);
		try {
    		Document doc = factory.newDocumentBuilder().parse(input);
			Element documentElement = doc.getDocumentElement();
			if(documentElement!=null){
				// getElementsByTagName searches descendants only, so the root itself never
				// matches; item(0) is null when no nested element of that name exists.
				NodeList externalGameResources = documentElement.getElementsByTagName(documentElement.getNodeName());
				if(externalGameResources!=null){
					Element item = (Element) externalGameResources.item(0);
					if(item==null){
						Element item1 = (Element) documentElement.getElementsByTagName("res_v").item(0);
						if(item1!=null && item1.getFirstChild()!=null){
							Log.v("Coping", "res_v = " + item1.getFirstChild().getNodeValue());
							us_v  = Integer.parseInt(item1.getFirstChild().getNodeValue());
						}
					}else{
						//res_v	--Version number
						Element item2 = (Element) item.getElementsByTagName("res_v").item(0);
						if(item2!=null && item2.getFirstChild()!=null){
							us_v  = Integer.parseInt(item2.getFirstChild().getNodeValue());
						}
					}
				}
			}
    	} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}finally {
			try {
				input.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
    	return us_v;
	}
    

    /**
     * Same lookup as getResVersion but for res_v2, returning 0 when the element is absent or the
     * XML cannot be parsed, and closing the stream.
     */
    private int getRes2Version(InputStream input) {
    	int us_v  = 0;
    	DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
    	factory.setExpandEntityReferences(false);
		try {
    		Document doc = factory.newDocumentBuilder().parse(input);
			Element documentElement = doc.getDocumentElement();
			if(documentElement!=null){
				NodeList externalGameResources = documentElement.getElementsByTagName(documentElement.getNodeName());
				if(externalGameResources!=null){
					Element item = (Element) externalGameResources.item(0);
					if(item==null){
						Element item1 = (Element) documentElement.getElementsByTagName("res_v2").item(0);
						if(item1!=null && item1.getFirstChild()!=null){
							Log.v("Coping", "res2_v = " + item1.getFirstChild().getNodeValue());
							us_v  = Integer.parseInt(item1.getFirstChild().getNodeValue());
						}
					}else{
						//res_v2	--Version number
						Element item2 = (Element) item.getElementsByTagName("res_v2").item(0);
						if(item2!=null && item2.getFirstChild()!=null){
							Log.v("Coping", "res2_v = " + item2.getFirstChild().getNodeValue());
							us_v  = Integer.parseInt(item2.getFirstChild().getNodeValue());
						}
					}
				}
			}
    	} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}finally {
			try {
				input.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
    	return us_v;
	}

	/**
	 * Extracts every entry of zipFile into folderPath, which must end with a separator, then
	 * deletes the zip and posts MSG_UNZIPED; a ZIP or I/O error is thrown to the caller before
	 * those two steps. Runs on UnZipInThread after the MSG_UNZIP handler has created pBar, which
	 * this method uses at once.
	 */
	public int upZipFile(File zipFile, String folderPath) throws ZipException,IOException { 
    	float fileSize = zipFile.length();
		float sizeHasUnzipped  = 0;
    	// The range is the zip's size in bytes, and progress is the running sum of compressed
    	// entry sizes, which leaves out headers and directories. Example: a 10,000,000-byte zip
    	// whose files compress to 9,900,000 bytes ends at 99%.
    	pBar.setMax((int)fileSize);
    	ZipFile zfile=new ZipFile(zipFile); 
        try {
            Enumeration<? extends ZipEntry> zList=zfile.entries(); 
            ZipEntry ze=null; 
            byte[] buf=new byte[1024]; 
            while(zList.hasMoreElements()){ 
                ze=zList.nextElement(); 
                // mkdir creates one level only, so a nested directory needs its parent from an
                // earlier entry.
                if(ze.isDirectory()){
                    String dirstr = folderPath + ze.getName(); 
                    File f=new File(dirstr);  
                    f.mkdir();  
                    continue; 
                } 
                OutputStream os = null;  
                InputStream is = null;  
                try {
                    //construct real name
                    os=new BufferedOutputStream(new FileOutputStream(ZipUtil.resolveEntryFile(folderPath, ze.getName())));
                    is=new BufferedInputStream(zfile.getInputStream(ze)); 
                    /*
                    * fix bufer size 1024
                    */
                    int readLen=0; 
                    while ((readLen=is.read(buf, 0, 1024))!=-1) { 
                    	os.write(buf, 0, readLen); 
                    } 
                } finally {
                	// Both streams are closed for each entry even when the copy fails, before the
                	// exception leaves the method.
                	if(is!=null)
                		is.close();
                	if(os!=null)
                		os.close();
                }
                // Progress is published through the static DBUtility.unZipPercent, which the
                // MSG_UNZIPING handler reads on the handler's thread.
                sizeHasUnzipped += ze.getCompressedSize();
                DBUtility.unZipPercent = sizeHasUnzipped;
                Message message = new Message();
                message.what = MSG_UNZIPING;
                mBackgroundHandler.sendMessage(message);
            } 
        } finally {
            // The archive is closed on both success and failure.
            zfile.close(); 
        }
        System.out.println("!!!!!!!!!!!! Finished Unzipping  !!!!!!!!!!!!!!!!");
		// A failed delete is only logged and does not stop completion.
		boolean rs = zipFile.delete();
		if(rs)
			System.out.println("!!!!!!!!! OK deleted zip file -- " + zipFile.getName());
		else
			System.out.println("!!!!!!!!! Failed to delete zip file -- " + zipFile.getName());
		Message message = new Message();
        message.what = MSG_UNZIPED;
        mBackgroundHandler.sendMessage(message);
        return 0; 
      }
    /**
     * Makes sure a .nomedia file sits in the DBOP folder and the Resources folder exists. Returns
     * false only when Resources cannot be created, after showing a dialog whose retry reruns
     * checkSDCard and whose quit closes the activity; a .nomedia failure is only logged.
     */
    private boolean createResFile() {
    	String resPath = sdPathFilePath + resFileName;
    	boolean createResFile = true;
    	// .nomedia is the Android convention that keeps media scanners from indexing this folder.
    	File nomediaFile = new File(sdPathFilePath+".nomedia");
    	if(!nomediaFile.exists()){
    		try {
    			if(!nomediaFile.createNewFile())
    			{
    				System.out.println("successdd");
    			}
    		} catch (IOException e) {
    			System.out.println("create fail ");
    			e.printStackTrace();
    		}
    	}
		File resFile = new File(resPath);
		if(!resFile.exists())
		{
			//createResFile 
			if(resFile.mkdir()==false)
			{//can not create
				Log.e("SDCARD ERROR", "ERROR on dbop.mkdir ");
				confirm(new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// ok 
						//check again
						checkSDCard();
					}
				},new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				}, getString(R.string.error_title_can_not_write_sdcard), 
						getString(R.string.error_msg_can_not_write_sdcard),
						getString(R.string.try_again_btn_text), getString(R.string.quiet_button_text));
				createResFile = false;
			}
		}
		return createResFile;
	}
	/**
	 * Base folder <storage>/DBOP/ with a trailing separator, empty until checkSDCard finds
	 * storage; every path here is built by appending to it.
	 */
	private String sdPathFilePath = "";

	/**
	 * Entry point of the flow, and rerun by the retry buttons: checks storage, creates folders,
	 * then picks copy, unzip or nothing from isNeedToUnzip. Each early return leaves a
	 * retry-or-quit dialog on screen.
	 */
	private void checkSDCard()
    {
			String sdCardPath = DBUtility.getSDPath();
	    	// The check treats an empty path from DBUtility.getSDPath as no storage.
	    	if(sdCardPath.equals(""))// no sd card
	    	{
	    		Log.e("SDCARD ERROR", "no sdCardExist");
	    			confirm(new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// ok 
							//check again
							checkSDCard();
						}
					},new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					}, getString(R.string.error_title_whithout_sdcard), 
					getString(R.string.error_msg_whithout_sdcard),
					getString(R.string.try_again_btn_text), getString(R.string.quiet_button_text));
	    	}else{
	    		sdPathFilePath = sdCardPath+File.separatorChar + "DBOP" + File.separatorChar;
	    		File dbop = new File(sdPathFilePath);
	    		if(!dbop.exists())
	    		{//have no dbop path
	    			//createDBOPFile 
	    			if(dbop.mkdir()==false)
	    			{//can not create
	    				Log.e("SDCARD ERROR", "ERROR on dbop.mkdir ");
	    				confirm(new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// ok 
								//check again
								checkSDCard();
							}
						},new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								finish();
							}
						}, getString(R.string.error_title_can_not_write_sdcard), 
						getString(R.string.error_msg_can_not_write_sdcard),
						getString(R.string.try_again_btn_text), getString(R.string.quiet_button_text));
	    				return;
	    			}else{// create DBOP Path ok
	    				if(!createResFile()){
		    				return;
		    			}
	    			}
	    		}else{// have path 
	    			if(!createResFile()){
	    				return;
	    			}
	    		}
	    	//go on action
            switch (isNeedToUnzip()) {
			case FLAG_COPYANDUNZIP:// copy from assets
				// version.json's size is in bytes and is cut to whole megabytes by long division;
				// free space is converted the same way, and copying needs strictly more. Example:
				// size 367001600 gives 350, so 351 MB free proceeds and 350 MB shows the shortage
				// dialog.
				long needSize = 0;
				try {
					InputStream input = this.getAssets().open("version.json");
					needSize = (inputStream2Json(input).getLong("size")) / 1024 / 1024;
				} catch (IOException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				Log.v("Coping", "Copy now and the size =  " + needSize);
				int sdcard_size = (int) (DBUtility.getAvailaleSize() / 1024f / 1024f);
				if(sdcard_size > needSize){
					// Marks this run so the MSG_UNZIPED handler saves the version once copying
					// ends.
					is_FLAG_COPYANDUNZIP = true;
					getAssetsFilesListMain();
				}else{
	            	showDiskpaceNoEnough(needSize);
				}
            	break;
			// Unzip proceeds only when free bytes exceed 2.5 times the zip's size, e.g. a 100 MB
			// zip needs over 250 MB free; otherwise the dialog shows the missing amount in
			// megabytes.
			case FLAG_JUSTUNZIP:
				File zipFile = new File(sdPathFilePath+zipFileName);
				System.out.println("FLAG_JUSTUNZIP-----------------");
				FileInputStream io;
				try {
					io = new FileInputStream(zipFile);
					int zipAvailable = io.available();
					io.close();
					int sdAvailable = (int) DBUtility.getAvailaleSize();
					Log.v("Coping", "DBUtility.getAvailaleSize()----" + sdAvailable);
					Log.v("Coping", "zipAvailable--------" + zipAvailable);
					boolean isEnough = (sdAvailable) > (zipAvailable * 2.5);
					if(isEnough)
					{
						Message msg = new Message();
						msg.what = MSG_UNZIP;
						mBackgroundHandler.sendMessage(msg);
					}else{
						confirm(new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// ok 
								//check again
								checkSDCard();
							}
						},new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								finish();
							}
						}, getString(R.string.error_title_insufficient_memory), 
						getString(R.string.error_msg_insufficient_memory)+(int)((zipAvailable*2.5-sdAvailable)/1024.0/1024.0)+" M 磁盘空间",
						getString(R.string.try_again_btn_text), getString(R.string.quiet_button_text));
					}
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				break;

			// With nothing to copy, the completion message is posted directly so toUpdate still
			// runs.
			default:
				Message message = new Message();
	            message.what = MSG_UNZIPED;
	            mBackgroundHandler.sendMessage(message);//当作完成消息处理
				break;
			}
	    	}
     }
    /**
     * Creates a fresh non-cancelable horizontal dialog on each call and stores it in pBar; it is
     * called from the handler and from a dialog click, both on the UI thread.
     */
    private void showPBar()
    { //Process dialog appears
		pBar = new ProgressDialog(EnterActivity.this);
		pBar.setTitle("正在解压");
		pBar.setMessage("请稍候...");	
		pBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		pBar.setCancelable(false);
		pBar.show();
    }
//--------------------------------------------- Other -----------------------------------------------	  
	public static JSONObject inputStream2Json(InputStream input){
		String inputStr = "";
		JSONObject json = null;
		try {
			inputStr = InputStreamTOString(input);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			json = new JSONObject(inputStr);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
	/**
	 * Copies the stream into memory in 1024-byte chunks, closes it, and decodes the bytes as
	 * UTF-8; read errors propagate to the caller.
	 */
	public static String InputStreamTOString(InputStream in) throws Exception{
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		byte[] data = new byte[1024];
		int count = -1;
		while((count = in.read(data,0,1024)) != -1)
			outStream.write(data, 0, count);
		in.close();
		return new String(outStream.toByteArray(),"UTF-8");
	} 
    /**
     * Built with the no-argument Handler constructor while the activity is constructed, so it runs
     * on the main thread; worker threads hand it every dialog change and the final call to
     * toUpdate.
     */
    public Handler mBackgroundHandler = new Handler() {
    	@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_UNZIP:
				showPBar();
				UnZipInThread unZipInThread = new UnZipInThread("UnZipInThread");
				unZipInThread.start();
				break;
			case MSG_UNZIPING:
				// The value is the compressed byte count from upZipFile, measured against the
				// maximum set from the zip's length.
				pBar.setProgress((int)DBUtility.unZipPercent);
				break;
			case MSG_UNZIPED:
				if(pBar!=null && pBar.isShowing())
					pBar.dismiss();
				// res_v is saved only after a copy with a known bundled version, so a later
				// isNeedToUnzip can use it when the storage UserDefault.xml lacks res_v and
				// set.cfg exists.
				if(is_FLAG_COPYANDUNZIP && !res_unzip_version.equals("0"))
				{
					SharedPreferences settings = getSharedPreferences(SETTING_TAG_INFO, MODE_PRIVATE);
					settings.edit().putString(SETTING_RES_UNZIP_V, res_unzip_version)
					.commit();
					is_FLAG_COPYANDUNZIP = false;
				}
				toUpdate();
				break;
			case MSG_SHOW_PBAR:
				showPBar();
				break;
			case MSG_HIDE_PBAR:
				if(pBar!=null && pBar.isShowing())
					pBar.dismiss();
				break;
			// Retry reruns the whole extraction in a new thread without rechecking storage; quit
			// closes the activity.
			case MSG_UNZIP_ERROR://UnZip error reload
				if(pBar!=null && pBar.isShowing())
					pBar.dismiss();
				confirm(new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// ok 
						//check again
						showPBar();
						UnZipInThread unZipInThread = new UnZipInThread("UnZipInThread");
						unZipInThread.start();
					}
				},new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				}, getString(R.string.error_title_unzip_fail), 
				getString(R.string.error_msg_unzip_fail), 
				getString(R.string.try_again_btn_text), getString(R.string.quiet_button_text));
				break;
			default:
				break;
			}
		}
	};
	
private final String TAG = "Coping";

	private HandlerThread g_CopyThread = new HandlerThread("") {
		@Override
		public void run() {
			System.out.println("**************** Copy thread begin: ");
			mAssetCopy2SD.copyFile(zipFileName);
			hideLoading();
			System.out.println("**************** Copy thread end: ");
			Message msg = new Message();
			msg.what = MSG_UNZIP;
			mBackgroundHandler.sendMessage(msg);
		}
	};
	
	/**
	 * Worker that extracts Resources.zip from the DBOP folder; a missing zip counts as already
	 * done, and any exception from upZipFile becomes MSG_UNZIP_ERROR for the retry dialog.
	 */
	class UnZipInThread extends HandlerThread
	{
		
		public UnZipInThread(String name) {
			super(name);
		}

		public void run()
		{
			File zipFile = new File(sdPathFilePath+zipFileName);
			if(zipFile.exists())
			{
				try {
					System.out.println("-----------unZipInThread-----------------------");
					upZipFile(zipFile, sdPathFilePath);
				} catch (Exception e) {
					e.printStackTrace();
					Log.e("unZipInThread error", "解压失败");
					Message msg = new Message();
					msg.what = MSG_UNZIP_ERROR;
					mBackgroundHandler.sendMessage(msg);
				}
			}else{
				Message message = new Message();
	            message.what = MSG_UNZIPED;
	            mBackgroundHandler.sendMessage(message);//当作完成消息处理
			}
		}
	
	}
	
	/**
	 * Starts the copy path: sends the begin notification, whose failure is only logged, loads
	 * list.json off the UI thread, then on the UI thread calls hideLoading, shows the copy dialog
	 * and copies the entry at fileIndex, which starts the chain.
	 */
	private void getAssetsFilesListMain()
	{
		try {
			sendBeginUnzipAction2Duan();
		} catch (Exception e1) {
			Log.e("sendBeginUnzipAction2Duan", "error");
			e1.printStackTrace();
		}
		new Thread()
		{
			@Override
			public void run() {
				loadAssets2List();
				EnterActivity.this.runOnUiThread(new Runnable() {
					public void run() {
						hideLoading();
						showCopyProgress(assetsFilesList.size());
						copyRes2SD(assetsFilesList.get(fileIndex));
					}
				});
			}
		}.start();
		
	}
	/**
	 * Appends each string in list.json's list array to assetsFilesList in file order; a missing
	 * file, a null JSON object or a bad array leaves the list as it was.
	 */
	private void loadAssets2List()
	{
		InputStream input;
		try {
			input = getAssets().open("list.json");
			JSONObject json = inputStream2Json(input);
			if(json != null)
			{
				JSONArray jsonArray;
				try {
					jsonArray = json.getJSONArray("list");
					int length = jsonArray.length();
					for(int i = 0; i <length; i++)
					{
						assetsFilesList.add(jsonArray.getString(i));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}		
	}
	
	/**
	 * Copies one asset entry to Resources/<name> on a new thread and moves on through copyNext
	 * once it succeeds. An entry judged a directory is created with mkdir, and one absent from the
	 * assets is skipped; on failure showCopyError offers to retry the same name.
	 */
	private void copyRes2SD(final String fileName)
	{
		new Thread()
		{
			public void run(){
				AssetManager asset = getAssets();
				Log.e("copy ing ", fileIndex + "  name = " +fileName);
				String filePathInSD = sdPathFilePath + resFileName + File.separator + fileName;
				// an entry that prefixes the next one is a directory
				if(fileIndex+1<assetsFilesList.size() && assetsFilesList.get(fileIndex+1).startsWith(assetsFilesList.get(fileIndex)))
				{
					// Example: the list ["img", "img/a.png"] creates Resources/img here, and the
					// next step copies img/a.png into it, so list.json must put each folder right
					// before its contents.
					File file = new File(filePathInSD);
					if(!file.exists())
					{
						file.mkdir();
					}
					copyNext();
					return;
				}
				// FileTools reports the end through onFinish or onError, so the next entry starts
				// only after this one ends; the update and onCreate callbacks do nothing.
				if(FileTools.existsFileInAssest(asset, fileName)){
					try {
						FileTools.copyFile(asset.open(fileName), filePathInSD, new CopyFileListener<String>() {
							
							@Override
							public void update(int current, String parament) {
							}
							
							@Override
							public void onFinish(String parament) {
								copyNext();
							}
							
							@Override
							public void onError(String parament) {
								showCopyError(fileName);
							}
							
							@Override
							public void onCreate(int total, String parament) {
							}
						});
					} catch (IOException e) {
						e.printStackTrace();
						showCopyError(fileName);
					}
					
				}else{
					// an entry missing from the assets is skipped
					copyNext();
				}
				
			}
		}.start();
	}
	/**
	 * Moves the cursor to the next entry and copies it, or ends the chain after the last one.
	 */
	private void copyNext()
	{
		// copyRes2SD's directory check reads fileIndex, so it must be advanced before the next
		// copy starts. Example: with 3 entries, finishing index 2 makes it 3 and ends the chain.
		fileIndex++;
		if(fileIndex<assetsFilesList.size())
		{
			updateCopyProgress(fileIndex);
			copyRes2SD(assetsFilesList.get(fileIndex));
		}else{
			finishCopyCallBack();
		}
	}
	/**
	 * A failed copy asks to copy the same entry again or to quit.
	 */
	private void showCopyError(final String fileName)
	{
		// Posted to the UI thread because it can be called from a copy worker; retry passes the
		// same name while fileIndex is unchanged, so the chain resumes where it stopped.
		runOnUiThread(new Runnable() {
			public void run() {
				confirm(new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						copyRes2SD(fileName);
					}
				},new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finishCopyProgress();
						finish();
					}
				}, getString(R.string.error_title_unzip_fail), 
				getString(R.string.error_msg_unzip_fail), 
				getString(R.string.try_again_btn_text), getString(R.string.quiet_button_text));
			}
		});
	}
	/**
	 * Shows the shortage dialog with needSize in megabytes; as a double formatted with %s it
	 * prints like 350.0. Retry reruns the full checkSDCard.
	 */
	private void showDiskpaceNoEnough(double needSize)
	{
		String msg = "存储设备空间不足（SD卡内存不足，请在SD卡中为游戏预留足够的资源空间。）本次安装大约还需要%1$s M磁盘空间！";
		 msg = String.format(msg , needSize);
		 confirm(new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// ok 
					//check again
					checkSDCard();
				}
		 },new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
		 },"提示",msg, "重试", "退出");
	}

	/**
	 * Closes the copy dialog, sends the finish notification, whose errors are only logged, and
	 * posts MSG_UNZIPED so the version is saved and toUpdate runs.
	 */
	private void finishCopyCallBack()
	{
		finishCopyProgress();
		try {
			sendFinishUnzipAction2Duan();
		} catch (Exception e) {
			Log.e("sendFinishUnzipAction2Duan", "error");
			e.printStackTrace();
		}
		Message message = new Message();
        message.what = MSG_UNZIPED;
        mBackgroundHandler.sendMessage(message);//当作完成消息处理
	}
	
	
	/**
	 * The maximum is the entry count, and progress then follows fileIndex through
	 * updateCopyProgress.
	 */
	public void showCopyProgress(int nums)
	{
		copyProgress = new ProgressDialog(EnterActivity.this);
		copyProgress.setTitle("正在准备数据");
		copyProgress.setMessage("请稍候...");	
		copyProgress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		copyProgress.setCancelable(false);
		copyProgress.show();
		copyProgress.setMax(nums);
    }
	public void updateCopyProgress(int index)
	{
		// Does nothing until showCopyProgress has created the dialog.
		if(copyProgress!=null)
		{
			copyProgress.setProgress(index);
		}
    }
	public void finishCopyProgress()
	{
		if(copyProgress!=null)
		{
			copyProgress.dismiss();
		}
		
	}
	//begin 客户端连接Unzip
	private void sendBeginUnzipAction2Duan() throws Exception
	{
		// The version string is res_v, a dot and res_v2, e.g. 12 and 3 give "12.3", and 12 with
		// res_v2 of 0 gives "12.0"; the type is 1003 when res_v2 is set and 1001 otherwise.
		String verStr = m_res_int_assets+"";
		if(res2_in_assets==0)
		{
			verStr+=".0";
		}else{
			verStr+="."+res2_in_assets;
		}
		String urlTemp = SetCfg.mServerUrl+beginUnzipCBUrl;
		// replaceAll with \s* strips all whitespace from the model name before it goes into the
		// query string, e.g. "AB 12" becomes "AB12".
		String url = String.format(urlTemp, res2_in_assets==0?"1001":"1003",Build.MODEL.replaceAll("\\s*", ""),Config.PLATFORM,verStr);
		// The request is asynchronous and its outcome is only logged, so the copy never waits for
		// the server.
		NetTools.defaultHttpGetAsy(url, new NetCallbackListener<String>() {
			@Override
			public void onFinish(String parament) {
				Log.v("Unzip", "sendBeginUnzipAction2Duan finish");
			}
			@Override
			public void onError(String parament) {
				Log.v("Unzip", "sendBeginUnzipAction2Duan onError");
			}
			@Override
			public void onCreate(String parament) {
			}
		});
	}
	//end 客户端连接Unzip
	private void sendFinishUnzipAction2Duan() throws Exception
	{
		// Builds the same version string and request as the begin notification, with type 1004
		// when res_v2 is set and 1002 otherwise.
		String verStr = m_res_int_assets+"";
		if(res2_in_assets==0)
		{
			verStr+=".0";
		}else{
			verStr+="."+res2_in_assets;
		}
		String urlTemp = SetCfg.mServerUrl+finishUnzipCBUrl;
		String url = String.format(urlTemp, res2_in_assets==0?"1002":"1004",Build.MODEL.replaceAll("\\s*", ""),Config.PLATFORM,verStr);
		NetTools.defaultHttpGetAsy(url, new NetCallbackListener<String>() {
			@Override
			public void onFinish(String parament) {
				Log.v("Unzip", "sendFinishUnzipAction2Duan finish");
			}
			
			@Override
			public void onError(String parament) {
				Log.v("Unzip", "sendFinishUnzipAction2Duan onError");
			}
			
			@Override
			public void onCreate(String parament) {
			}
		});
	}
}
