/*
 * Runs the sync between the local agenda database and a remote server as an Android service, as a
 * chain of HTTP POST requests. networkRunnable makes each request on its own thread. resultHandler
 * then parses the reply with Gson and picks the next request. The first agenda request builds
 * pendingSteps, and processNextStep walks that list through server-entity uploads, paged client
 * downloads, responses to the server, and logout or update. Shared fields such as statusCode,
 * message and the step and page indexes are pushed by uiHandler to bound callbacks once a second,
 * while connection failures move to the next configured url or reschedule through a Timer.
 */
package biz.pridevel.ravanello.service;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteCallbackList;
import android.os.RemoteException;

import biz.pridevel.ravanello.NetworkConfig;
import biz.pridevel.ravanello.R;
import biz.pridevel.ravanello.activity.DownloadProgress;
import biz.pridevel.ravanello.beans.RavAgendaInAggClientBean;
import biz.pridevel.ravanello.beans.RavAgendaInAggServerBean;
import biz.pridevel.ravanello.beans.RavAgendaInBean;
import biz.pridevel.ravanello.beans.RavAgendaOutBean;
import biz.pridevel.ravanello.beans.RavAgendaOutOptionsBean;
import biz.pridevel.ravanello.beans.RavAggClientInBean;
import biz.pridevel.ravanello.beans.RavAggClientOutBean;
import biz.pridevel.ravanello.beans.RavAggServerInBean;
import biz.pridevel.ravanello.beans.RavAggServerOutBean;
import biz.pridevel.ravanello.beans.RavErrorBean;
import biz.pridevel.ravanello.beans.RavResponseBean;
import biz.pridevel.ravanello.errors.CauseException;
import biz.pridevel.ravanello.errors.ExtendedException;
import biz.pridevel.ravanello.db.DatabaseHelper;
import biz.pridevel.ravanello.options.ServiceOptions;
import biz.pridevel.utils.ui.prefs.PrefsHelper;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class SyncService extends Service {
	
	private NotificationManager notificationManager;
	/**
	 * Mode returned by ServiceOptions.applyOptions. In mode 0 starts go through the retry timer
	 * and resets schedule the next run. Modes 1 and 2 set progress texts, and mode 2 also stores
	 * the user data from the agenda reply.
	 */
	private int syncMode;
	//STATUS
	public static final int STATO_GOOD = 70;
	public static final int STATO_SYNC_OK = 71;
	public static final int STATO_SYNC_NOTOK = 72;
	public static final int STATO_SYNC_SERV_NOTOK = 73;
	public static final int STATO_CONNECTION_FAIL = 74;
	public static final int STATO_LOGOUT_OK = 75;
	public static final int STATO_ASK_TO_UPDATE_OK = 76;
	public static final int STATO_CHANGE_URL = 77;
	public static final int STATO_SYNC_FORCED_IN_ERROR = 79;
	//REQUEST
	private int requestType = 0;
	
	//AGENDAIN
	private static final int RICHIEDI_AGENDA = 1000;
	
	//AGGSERVER
	private static final int AGGIORNA_AGENDA_SERVER = 1001;
	//AGGCLIENT
	private static final int AGGIORNA_AGENDA_CLIENT = 1002;
	
	//RESPONSE
	private static final int RESPONSE_AGGIORNATO = 1003;
	
	//HANDLING ERROR CODE FROM SERVER
	private static final int ERROR_OTHER = 666;
	/**
	 * Codes 500 to 503 are kept in errorCode. respondWithCode maps each to the type and response
	 * flag of the report, and the RESPONSE_AGGIORNATO branch reads it back to choose what follows.
	 */
	private static final int ERROR_GRAVE_TITLE = 500;
	private static final int ERROR_GRAVE_MESSAGE = 501;
	private static final int ERROR_SERVER = 502;
	private static final int ERROR_CLIENT = 503;
	//HANDLING ERROR ON SERVICE
	private static final int ERROR_BAD_CONNECTION = 663;
	/**
	 * Codes 661 to 666 only pick the status text in setProgressMessage.
	 */
	private static final int ERROR_BAD_NO_IP = 664;
	private static final int ERROR_EXCEPTION = 665;
	private static final int ERROR_PARSING = 662;
	private static final int ERROR_WENT_WRONG = 661;
	//HANDLING NEXT STEPS
	private static final int NEXT_AGGSERVER = 0;
	private static final int NEXT_AGGCLIENT = 1;
	private static final int NEXT_LOGOUT = 2;
	private static final int NEXT_UPDATE = 3;
	private static final int NEXT_RESPOND_SERVER = 4;
	//MESSAGES
	private int statusCode;
	/**
	 * Status text pushed to callbacks. It is set by setProgressMessage, setErrorInfo or
	 * handleServerError, and replaced by pendingMessage once the sync ends in STATO_SYNC_OK or
	 * STATO_SYNC_FORCED_IN_ERROR.
	 */
	private String message = "";
	private String pendingMessage = ""; // collects the server responses shown at the end of the sync
	
	/**
	 * Index of the next entry of serverUrls to try. loadSettingsAndStart takes it and increments
	 * it, so a connection failure can fall back to the following url until the list is used up.
	 */
	private int urlIndex = 0;
	private String[] serverUrls;
	private String currentUrl = "";
	private int retryCount = 0; //retries when the server is busy
	
	private HttpURLConnection connection;
	/**
	 * Timeouts in the settings' units; networkRunnable multiplies each by
	 * NetworkConfig.timeoutSeconds and pollIntervalMillis to get milliseconds.
	 */
	private int dataTimeoutSec = 2;
	private int connectTimeoutSec = 1;
	
    /**
     * Worker running the current request. stopSync nulls it, and networkRunnable does its work
     * only while it is still the thread held here.
     */
    private Thread syncThread;
    
    /**
     * At most one pending delayed start; scheduleRetry cancels any previous one before arming a
     * new one.
     */
    private Timer retryTimer;
	private TimerTask retryTask;
	
	private Gson gson;
	private int errorCode = 0;
	/**
	 * JSON sent as the data parameter. It is kept after a failed send so the same step can be
	 * resent, and cleared once a reply arrives.
	 */
	private String requestBody;
	
	/**
	 * Database helper. resetState drops it, and checkNetworkAndSend makes a new one when it is
	 * null.
	 */
	private DatabaseHelper localDb;
	private String updateUrl = "";
	/**
	 * Index of the next entry of pendingSteps. The step being run is at stepIndex-1, which the
	 * connection-failure path reads to decide on a resend.
	 */
	private int stepIndex = 0;
	/**
	 * Position in aggServers of the entity being uploaded, advanced after each upload reply or
	 * when an entity has no pending ids.
	 */
	private int serverIndex = 0;
	/**
	 * Client page to request next, starting at 1 and running up to aggClientPages inclusive.
	 */
	private int clientPage = 1;
	private RavAgendaInAggServerBean[] aggServers;
	private HashMap<String, RavAgendaInAggClientBean> aggClients;
	private int aggClientPages;
	/**
	 * Ordered NEXT_ codes built from the agenda reply; null means no agenda reply has been
	 * processed since the last reset.
	 */
	private ArrayList<Integer> pendingSteps;
	/**
	 * Set by the first grave error reply, so handleServerError restarts the sync once and gives up
	 * on the second.
	 */
	private boolean retrying = false;
	private boolean stepRetried = false; // the current step was already sent again after a connection error
	
	/**
	 * Remote callbacks registered through the binder; uiHandler broadcasts to them and kills the
	 * list when a sync finishes.
	 */
	final RemoteCallbackList<SyncCallback> callbacks = new RemoteCallbackList<SyncCallback>();
	
	/**
	 * Binder handed to clients; it only adds and removes callbacks, ignoring null.
	 */
	private final SyncServiceInterface.SyncServiceStub binder = new SyncServiceInterface.SyncServiceStub(){

		@Override
		public final void registerCallback(SyncCallback cb) {
			if(cb!=null) callbacks.register(cb);
			
		}
		@Override
		public final void unregisterCallback(SyncCallback cb) {
			if(cb!=null) callbacks.unregister(cb);
			
		}

	};
	// this handler sends the current status to the registered callbacks every second
	final private Handler uiHandler = new Handler(){
		@Override
		public final void handleMessage(Message msg) {
			
	        switch (msg.what) {
	        	case 1:
	        		// At the end of a successful or forced sync, the status text becomes the
	        		// server replies gathered in pendingMessage.
	        		if(statusCode==STATO_SYNC_OK || statusCode==STATO_SYNC_FORCED_IN_ERROR){
	        			message = pendingMessage;
	        		}
	        		final int N = callbacks.beginBroadcast();
		            for (int i=0; i<N; i++) {
		                try {
		                	// An empty text is replaced by the msg_Conn string before it is sent.
		                	if(message.equals("")) message = getText(R.string.msg_Conn).toString();
		                	callbacks.getBroadcastItem(i).updateStatus(statusCode,message);
		                } catch (RemoteException e) {
		                	e.getMessage();
		                }
		            }
		            
		            callbacks.finishBroadcast();
		            // Reposts itself, so the status is sent again every 1000 ms until
		            // removeMessages stops the loop.
		            sendMessageDelayed(obtainMessage(1), 1000);         
		            // Outside mode 0, and unless the network was missing, a final status ends the
		            // broadcast: callbacks are killed and polling stops. A successful or forced
		            // end also clears all notifications, while STATO_GOOD, STATO_CHANGE_URL and a
		            // connection failure keep polling.
		            if(statusCode!=STATO_CONNECTION_FAIL && syncMode!=Integer.parseInt("0")) {
		            	if(statusCode==STATO_SYNC_NOTOK || statusCode==STATO_SYNC_SERV_NOTOK || statusCode==STATO_LOGOUT_OK || statusCode==STATO_ASK_TO_UPDATE_OK){
		            		callbacks.kill();
			            	uiHandler.removeMessages(1);
		            	}else if(statusCode==STATO_SYNC_OK || statusCode==STATO_SYNC_FORCED_IN_ERROR){
		            		notificationManager.cancelAll();
		            		callbacks.kill();
			            	uiHandler.removeMessages(1);
		            	}
		            }
	        		break;
	            default:
	            	super.handleMessage(msg);    
	        }       
	    }
	};
	
	// we create a thread to send all the actions to the internet system
    Runnable networkRunnable = new Runnable() {     
    	
		@Override
		public void run() {
			// Prepares a looper on the worker thread; results are still handed to resultHandler.
			Looper.prepare();
		    // A thread cleared or replaced by stopSync does nothing, so only the current worker
		    // sends a request.
		    if (Thread.currentThread() == syncThread) {       
		    	final String TYPE = Integer.toString(requestType);
		        
		        // Timeouts in milliseconds. For example, if the two NetworkConfig factors
		        // multiplied to 1000, a connection_timeout of 1 would give 1000 ms and a
		        // data_timeout of 2 would give 2000 ms.
		        int timer = connectTimeoutSec*NetworkConfig.timeoutSeconds*NetworkConfig.pollIntervalMillis;
		        int timerReal = timer;
		        
		        int timerDataToParse = dataTimeoutSec*NetworkConfig.timeoutSeconds*NetworkConfig.pollIntervalMillis;
		        int timerDataToParseReal = timerDataToParse;
		        
		        Message serverMsg;
		        try {   
			    	new StringBuilder("SEND CALL >").append(currentUrl);   	
			    	//CREAO E SETTO LA CONNESSIONE
			    	URL url = new URL(currentUrl);
			    	connection = (HttpURLConnection) url.openConnection();
			    	connection.setReadTimeout(timerDataToParseReal);
				    connection.setConnectTimeout(timerReal);
				    connection.setRequestMethod("POST");
				    connection.setDoInput(true);
				    connection.setDoOutput(true);	
				    //CREO I DATI DA INVIARE
					String data = "action=user.rav." + URLEncoder.encode(TYPE, "UTF-8") + "&data=" + URLEncoder.encode(requestBody, "UTF-8");
					OutputStreamWriter wr = new OutputStreamWriter(connection.getOutputStream());
			    	wr.write(data);
			      	wr.flush();   	
			      	wr.close();
			      	connection.connect();
			      	// getResponseCode forces the exchange but its value is not checked, so an HTTP
			      	// error status surfaces as an IOException from getInputStream.
			      	connection.getResponseCode();
			      	InputStream iStream = connection.getInputStream();
			      	serverMsg = new Message();
			      	serverMsg.obj = readStream(iStream);
			      	// readStream returns null when reading fails; throwing here sends that case
			      	// down the connection-failure path.
			      	if(serverMsg.obj == null) throw new IOException("incomplete response");
			    } catch (UnsupportedEncodingException e) {
			    	PrefsHelper.setPref("ravanelloPREF", SyncService.this, "#12", "0");
			    	e.getMessage();
			    	stopSync();
			    	return;
			    } catch (IOException e) {
			    	e.getMessage();
			    	// The failure is handled on resultHandler's thread, where the shared sync
			    	// state is otherwise changed.
			    	resultHandler.post(new Runnable() {
			    	@Override
			    	public void run() {
			    	closeConnection();
			    	PrefsHelper.setPref("ravanelloPREF", SyncService.this, "#12", "0");
			    	// A failed agenda request with no step list reschedules the whole sync after
			    	// the #8 delay and clears state. It then also falls through to the url
			    	// fallback below.
			    	if(pendingSteps==null && requestType==RICHIEDI_AGENDA) {
			    		Long retryDelay = Long.parseLong(PrefsHelper.getPref("ravanelloPREF", SyncService.this, "#8"));
			    		scheduleRetry(retryDelay);
			    		resetState();
			    	}else if(pendingSteps != null && requestType != RICHIEDI_AGENDA){
			    		// If the step that failed is a server upload, client download or response,
			    		// it is resent once with the same requestType and requestBody. stepRetried
			    		// blocks a second resend until a reply arrives.
			    		if(stepIndex>0 && stepIndex<=pendingSteps.size())
			    		switch (pendingSteps.get(stepIndex-1)) {
								case NEXT_AGGSERVER:
								case NEXT_AGGCLIENT:
								case NEXT_RESPOND_SERVER:
									 if(stepRetried) break;
									 stepRetried = true;
									 stopSync();
									 startSync();
									 return;
								default:
									 break;
				  		}
			    	}
			    	stopSync();
			    	// try the next configured server url
			    	if(urlIndex < serverUrls.length){
						statusCode = STATO_CHANGE_URL;
						
						stopSync();
						closeConnection();
						loadSettingsAndStart();
						return;
					}
			    	// No url left: the sync ends with the connection-lost text.
			    	setProgressMessage(ERROR_BAD_CONNECTION);
			    	statusCode = STATO_SYNC_NOTOK;
			    	}
			    	});
			    	return;
			    }
		        // Reached only after a reply is read: the body is cleared and the reply is passed
		        // on as msg.obj.
		        requestBody = "";
		        resultHandler.sendMessage(serverMsg);
		    }
		}
    };
    /**
     * Runs on the thread that created the service and handles each reply in turn. It stops the
     * worker, tells error replies from normal ones, updates the database and starts the next
     * request, so a request chain moves forward only through this handler.
     */
    Handler resultHandler = new Handler(){

    	@Override
    	public void handleMessage(Message msg){
    		//STOP THREAD INTERNET
			stopSync();
			stepRetried = false;
    		try {  
	    		closeConnection();
	    		String result = msg.obj.toString();
				// An error reply is detected by its first 12 characters. A body starting
				// {"errorCode" is exactly 12 characters and matches; any other body is parsed
				// according to requestType.
				String checkError = result.subSequence(0, Math.min(12, result.length())).toString();
				RavErrorBean rEB;
				if(checkError.contains("errorCode")){ // ERROR
					rEB = gson.fromJson(result, RavErrorBean.class);
					switch (rEB.type) {
						case 0:
							//BUSY
							if(retryCount<2){
								setProgressMessage(ERROR_OTHER);
								retryCount++;
								closeConnection();
								Long timeToSubmit = Long.valueOf(PrefsHelper.getPref("ravanelloPREF", SyncService.this, "#9"));
								scheduleRetry(timeToSubmit);
								PrefsHelper.setPref("ravanelloPREF", SyncService.this, "#12", "0");
							}else{
								retryCount = 0;
								statusCode = STATO_SYNC_FORCED_IN_ERROR;
								PrefsHelper.setPref("ravanelloPREF", SyncService.this, "#12", "0");
							}
							break;
						case 10:
								// Types 10, 20 and 30 log the error with entity type 1 for a
								// server upload, 0 for a client download, or otherwise the request
								// number as text, e.g. 1000. For an upload they also apply the
								// pair 0,2 to the entity, the reverse of the 2,0 pair applied
								// before sending. Only type 10 also clears the chain state.
								String savedDomain = "";
								if(requestType == AGGIORNA_AGENDA_SERVER){
									savedDomain = "1";
								}else if(requestType == AGGIORNA_AGENDA_CLIENT){
									savedDomain = "0";
								}
								if(!savedDomain.equals("")){
									saveLog(rEB.entCode,null,"0",rEB.errorCode+rEB.info,savedDomain);
									//LO SETTO IN SOSPESO
									if(requestType == AGGIORNA_AGENDA_SERVER){
										String[] sendingToPending = {"0","2"};
										localDb.runStatement(5, sendingToPending, aggServers[serverIndex].u, aggServers[serverIndex].entCode);
									}
								}else{									
									saveLog(rEB.entCode,null,"0",rEB.errorCode+rEB.info,requestType+"");
								}
								setErrorInfo(rEB);
								statusCode = STATO_SYNC_SERV_NOTOK;
								PrefsHelper.setPref("ravanelloPREF", SyncService.this, "#12", "0");
								resetState();
							break;
						case 20:
							String savedDomain20 = "";
							if(requestType == AGGIORNA_AGENDA_SERVER){
								savedDomain20 = "1";
							}else if(requestType == AGGIORNA_AGENDA_CLIENT){
								savedDomain20 = "0";
							}
							if(!savedDomain20.equals("")){
								saveLog(rEB.entCode, null, "0", rEB.errorCode+rEB.info, savedDomain20);
								//LO SETTO IN SOSPESO
								if(requestType == AGGIORNA_AGENDA_SERVER){
									String[] sendingToPending = {"0","2"};
									localDb.runStatement(5, sendingToPending, aggServers[serverIndex].u, aggServers[serverIndex].entCode);
								}
							}else{
								saveLog(rEB.entCode,null,"0",rEB.errorCode+rEB.info,requestType+"");
							}							
							setErrorInfo(rEB);
							statusCode = STATO_SYNC_SERV_NOTOK;
							PrefsHelper.setPref("ravanelloPREF", SyncService.this, "#12", "0");
							break;
						case 30:
							String savedDomain30 = "";
							if(requestType == AGGIORNA_AGENDA_SERVER){
								savedDomain30 = "1";
							}else if(requestType == AGGIORNA_AGENDA_CLIENT){
								savedDomain30 = "0";
							}
							if(!savedDomain30.equals("")){
								saveLog(rEB.entCode, null, "0", rEB.errorCode+rEB.info, savedDomain30);
								//LO SETTO IN SOSPESO
								if(requestType == AGGIORNA_AGENDA_SERVER){
									String[] sendingToPending = {"0","2"};
									localDb.runStatement(5, sendingToPending, aggServers[serverIndex].u, aggServers[serverIndex].entCode);
								}
							}else{										
								saveLog(rEB.entCode,null,"0",rEB.errorCode+rEB.info,requestType+"");
							}							
							setErrorInfo(rEB);
							statusCode = STATO_SYNC_SERV_NOTOK;
							PrefsHelper.setPref("ravanelloPREF", SyncService.this, "#12", "0");
							break;
						// Any other error type changes nothing and leaves statusCode as it was.
						default:
							break;
					}					
				}else{
					switch (requestType) {
						case RICHIEDI_AGENDA:
							setProgressMessage(RICHIEDI_AGENDA);
							RavAgendaInBean agenda = gson.fromJson(result, RavAgendaInBean.class);
							try {
								// builds the list of the steps to run after the agenda request
								pendingSteps = new ArrayList<Integer>();
								stepIndex = 0;
								if(syncMode==Integer.parseInt("2")){
									String[] userData = {agenda.userCode, agenda.name, agenda.surname, agenda.mail, agenda.phone, agenda.role, agenda.pass};
									localDb.runOperation(2, userData);
								}
								aggServers = agenda.aggServerInfo;
								if(aggServers!=null){
									pendingSteps.add(NEXT_AGGSERVER);
									pendingSteps.add(NEXT_RESPOND_SERVER);
								}
								// A logout request replaces the update and client steps.
								if(agenda.toLogout){
									pendingSteps.add(NEXT_LOGOUT);
								}else{
									if(agenda.toUpdate!=null){
										updateUrl = agenda.toUpdate;
										pendingSteps.add(NEXT_UPDATE);
									}
									aggClientPages = agenda.aggClientPages;
									// With no client pages, errorCode becomes ERROR_CLIENT and a
									// single response step is added. Client pages without
									// aggClientInfo add no steps.
									if(aggClientPages>0){
										if(agenda.aggClientInfo!=null){
											pendingSteps.add(NEXT_AGGCLIENT);
											pendingSteps.add(NEXT_RESPOND_SERVER);
											aggClients = new HashMap<String, RavAgendaInAggClientBean>();
											for (int ac = 0; ac < agenda.aggClientInfo.length; ac++) {
												// Client entity info is indexed by entCode for
												// applyAgendaData; a repeated entCode keeps the last
												// entry.
												aggClients.put(agenda.aggClientInfo[ac].entCode, agenda.aggClientInfo[ac]);
											}
										}
									}else{
										errorCode = ERROR_CLIENT;
										pendingSteps.add(NEXT_RESPOND_SERVER);
									}
								}
								processNextStep();
							}catch (CauseException e) {
								throw e;
							}catch (ExtendedException e) {
								throw e;
							}catch (Exception e) {
								// Any other failure is wrapped in CauseException, so the outer
								// catch ends the sync with the generic message.
								throw new CauseException(e);
							}
							break;
						case AGGIORNA_AGENDA_SERVER:
							setProgressMessage(AGGIORNA_AGENDA_SERVER);	
							RavAggServerInBean agsb = gson.fromJson(result, RavAggServerInBean.class);
							statusCode = STATO_GOOD;
							setProgressMessage(NEXT_AGGSERVER);
							String[] serverState = {"1","2"};
							// Applies the pair 1,2 to the uploaded entity and moves to the next
							// entity. It then applies the reply's deleteOldData through statement
							// 6 and logs success with maxDateTime. Finally it uploads the next
							// entity or, after the last, continues with the step list.
							localDb.runStatement(5, serverState, aggServers[serverIndex].u, aggServers[serverIndex].entCode);
							serverIndex++;
							localDb.runStatement(6, null, agsb.deleteOldData, agsb.entCode);	
							localDb.close();
							saveLog(agsb.entCode,agsb.maxDateTime,"1",agsb.info,"1");
							sendAggServer();
							break;
						case AGGIORNA_AGENDA_CLIENT:
							setProgressMessage(AGGIORNA_AGENDA_CLIENT);
							RavAggClientInBean[] acic = gson.fromJson(result, RavAggClientInBean[].class);
							processAggClientPages(acic);
							break;
						case RESPONSE_AGGIORNATO:		
							setProgressMessage(RESPONSE_AGGIORNATO);
							// errorCode holds the code of the report just acknowledged. Grave
							// codes go to handleServerError; the others append the server's text
							// to pendingMessage and continue with the next step.
							switch (errorCode) {
				    			case ERROR_GRAVE_TITLE:
				    				handleServerError(ERROR_GRAVE_TITLE);
				    				break;
								case ERROR_GRAVE_MESSAGE:
									handleServerError(ERROR_GRAVE_MESSAGE);
				    				break;	
								case ERROR_CLIENT:
									pendingMessage = pendingMessage + result;	
									retrying = false;
									processNextStep();									
									break;
								case ERROR_SERVER:
									pendingMessage = pendingMessage + result;
									// After the server-side report, the next response step reports
									// the client side with type 0.
									errorCode = ERROR_CLIENT;
									processNextStep();
									break;
								default: 
									pendingMessage = pendingMessage + "ERRORE DEF";
									retrying = false;
									processNextStep();
									break;
					    	}

							break;
						default:
							break;
					}
						
				}
			}catch (CauseException e) {
				PrefsHelper.setPref("ravanelloPREF", SyncService.this, "#12", "0");
				setProgressMessage(ERROR_WENT_WRONG);
				statusCode = STATO_SYNC_NOTOK;
				new StringBuilder().append(e.cause);
				
			}catch (JsonParseException e) {
				PrefsHelper.setPref("ravanelloPREF", SyncService.this, "#12", "0");
				setProgressMessage(ERROR_PARSING);
				statusCode = STATO_SYNC_NOTOK;
				new StringBuilder(String.valueOf(e.getMessage()));
			}catch (ExtendedException e) {
				// A recoverable ExtendedException splits its message on dashes and logs each
				// entity code as a failed client entry; otherwise the whole message is logged as a
				// server entry. The error is then reported to the server with the exception's
				// code. For example, cause X and detail Y are sent as X-GENERATO IN-Y.
				new StringBuilder().append(e.cause);
				if(e.recoverable){
					if(e.message.indexOf("-")!=-1){
						String[] entityCodes = e.message.split("-");
						for (int in = 0; in < entityCodes.length; in++) {
							saveLog(entityCodes[in],null,"0",e.cause+"","0");
						}
					}else saveLog(e.message,null,"0",e.cause+"","0");							
				}else{
					saveLog(e.message,null,"0",e.cause+"","1");
				}
				respondWithCode(e.cause+"-GENERATO IN-"+e.detail,e.code);
			}catch (Exception e) {
				PrefsHelper.setPref("ravanelloPREF", SyncService.this, "#12", "0");
				setProgressMessage(ERROR_EXCEPTION);
				statusCode = STATO_SYNC_NOTOK;
				new StringBuilder(String.valueOf(e.getMessage()));
			}			
				
    	}
    };
    
	  @Override
	   public void onDestroy() {
		  	try{
		  		// A urlIndex past any list length keeps loadSettingsAndStart from picking another
		  		// url, so no restart follows.
		  		urlIndex = 1000000; //HARD STOP
				retryCount = 0;
				callbacks.kill();
		        uiHandler.removeMessages(1);
		        stopSync();
		        if(retryTimer!=null){
		        	retryTimer.cancel();
		        	retryTimer = null;
		        }
		  	}catch(Exception ex){ex.getMessage();}
	  }   	  
	  
	  
	   @Override
	   public void onCreate() {
	       super.onCreate();
	       // Starts the one-second status broadcast as soon as the service exists.
	       uiHandler.sendEmptyMessage(1);
	   }
	   
	   @Override
	   public IBinder onBind(Intent intent) {
		   // The same binder is returned whatever the intent action.
		   if (SyncServiceInterface.class.getName().equals(intent.getAction())) {
	           return binder;
	       }
	       return binder;
	   }
	   
	   
	   /**
	    * Cancels any pending timer first, so only the latest delay runs. The task calls
	    * checkNetworkAndSend on the timer's own thread.
	    */
	   private void scheduleRetry(long delayMillis){
			if(retryTimer!=null){
				retryTimer.cancel();
				retryTask.cancel();
				retryTimer = null;
				retryTask = null;
			}
			retryTimer = new Timer();
			retryTask = new TimerTask() {
				@Override
				public void run() {
					checkNetworkAndSend();
				}
			};
			retryTimer.schedule(retryTask, delayMillis);
	    }

	    @Override
	    public int onStartCommand(Intent intent, int flags, int startId) {
	        // Reads the mode from the intent, then starts. START_STICKY asks the system to
	        // recreate the service after it is killed.
	        syncMode = ServiceOptions.applyOptions(this, intent);
	        loadSettingsAndStart();
	        return START_STICKY;
	        
	    }

	    @Override
	    public void onStart(Intent intent, int startId) {
	    	// Same start sequence as onStartCommand, keeping the current syncMode.
	    	loadSettingsAndStart();
	        
	    }
	    


		/**
		 * Starts a worker only when none runs; a call during a running request is ignored, so
		 * callers stop the old worker first.
		 */
		public final synchronized void startSync(){
			if (syncThread == null) {
			  syncThread = new Thread(networkRunnable);
			  syncThread.start();
			}
	     }

	     /**
	      * Clears the field before interrupting, so a worker that has not yet reached its identity
	      * check does nothing.
	      */
	     public final synchronized void stopSync() {
	       if (syncThread != null) {
	         Thread t = syncThread;
	         syncThread = null;
	         t.interrupt();
	       }
	     }
	
	private void loadSettingsAndStart() {
		localDb = new DatabaseHelper(this);
		// reads the settings table
		Cursor pref = (Cursor) localDb.runOperation(0, null);
		while(!pref.isAfterLast()){
			String code = pref.getString(pref.getColumnIndex("code"));
			String value = pref.getString(pref.getColumnIndex("value"));
			if(code.equals("ravsync_range")){
				PrefsHelper.setPref("ravanelloPREF", this, "#8", String.valueOf(Long.valueOf(Long.parseLong(value)*NetworkConfig.timeoutSeconds*NetworkConfig.pollIntervalMillis)));
			}else if(code.equals("ravsync_busyrange")){
				PrefsHelper.setPref("ravanelloPREF", this, "#9", String.valueOf(Long.valueOf(Long.parseLong(value)*NetworkConfig.timeoutSeconds*NetworkConfig.pollIntervalMillis)));
			}else if(code.equals("T800")){
				PrefsHelper.setPref("ravanelloPREF", this, "#7", value);
			}else if(code.equals("rava_ip")){
				// Comma-separated server urls, tried in order through urlIndex.
				serverUrls = value.split(",");
			}else if(code.equals("data_timeout")){
				// Empty timeout values keep the current numbers.
				if(!value.equals("")) dataTimeoutSec = Integer.parseInt(value);
			}else if(code.equals("connection_timeout")){
				if(!value.equals("")) connectTimeoutSec = Integer.parseInt(value);
			}
			pref.moveToNext();
		}
		pref.close();
		localDb.close();
	     
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Takes the next url and advances the index; once the list is used up, the last url stays
		// in currentUrl.
		if(urlIndex < serverUrls.length){
			currentUrl = serverUrls[urlIndex];
			new StringBuilder("-").append(currentUrl).append("-");
			urlIndex++;
		}
		new StringBuilder("URL IN CHIAMATA--> ").append(currentUrl);
		// Mode 0 waits for the #8 delay before checking the network; other modes push the status
		// at once and send now.
		if(syncMode==Integer.parseInt("0")){
			scheduleRetry(Long.parseLong(PrefsHelper.getPref("ravanelloPREF", this, "#8")));
		}else{
			uiHandler.sendEmptyMessage(1);
			checkNetworkAndSend();
		}
		
	}

	private void checkNetworkAndSend(){
		ConnectivityManager conMngr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo mobile = conMngr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
	    NetworkInfo wifi = conMngr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		// Sends only when mobile or wifi is available and one of them is connected. Otherwise the
		// status becomes STATO_CONNECTION_FAIL and nothing is rescheduled.
		boolean isConnected = (((mobile!=null && mobile.isAvailable()) || (wifi!=null && wifi.isAvailable())) && ((mobile!=null && mobile.isConnected()) || (wifi!=null && wifi.isConnected())));
	    if(isConnected){
	    	if(localDb==null) localDb = new DatabaseHelper(SyncService.this);
	    	// #12 is set to 1 while a request chain runs and back to 0 on its ending paths.
	    	PrefsHelper.setPref("ravanelloPREF", this, "#12", "1");
			RavAgendaOutBean rAO = new RavAgendaOutBean();
			rAO.userCode = PrefsHelper.getPref("ravanelloPREF", SyncService.this, "#1");
			rAO.password = PrefsHelper.getPref("ravanelloPREF", SyncService.this, "#2");
			rAO.idHw = PrefsHelper.getPref("ravanelloPREF", SyncService.this, "#4");
			rAO.domain = PrefsHelper.getPref("ravanelloPREF", SyncService.this, "#3");
			rAO.swVersion = PrefsHelper.getPref("ravanelloPREF", SyncService.this, "#5");
			
			RavAgendaOutOptionsBean options = new RavAgendaOutOptionsBean();
			options.sync = syncMode;
			// #10 and #13 must hold integers, or parseInt throws.
			options.toDoServer = Integer.parseInt(PrefsHelper.getPref("ravanelloPREF",SyncService.this, "#10"));
			options.toDoLogout = Integer.parseInt(PrefsHelper.getPref("ravanelloPREF",SyncService.this, "#13"));
			rAO.options = options;
			gson = new Gson();			
			startRequest(RICHIEDI_AGENDA, gson.toJson(rAO));
		}else{
			PrefsHelper.setPref("ravanelloPREF", SyncService.this, "#12", "0");
			statusCode = STATO_CONNECTION_FAIL;
		}
	}

    private void startRequest(int rq, String data){
    	// Sets the request for the worker to read; if a worker is still running, startSync starts
    	// none.
    	requestType = rq;
    	requestBody = data;
    	startSync();
    }
    
    /**
     * Joins lines without separators, so line breaks in the reply are dropped. Returns null if
     * reading fails.
     */
    private static String readStream(InputStream is) {
        BufferedReader reader = null;
        StringBuilder sb = new StringBuilder();
        try {
            reader = new BufferedReader(new InputStreamReader(is));
            String line;
            
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return sb.toString();
    }	
    
    /**
     * On the first grave reply it clears state and restarts the whole sync from the settings,
     * moving to the next url when one is left. On the second in a row it gives up, sets #11 to 0
     * and ends with grave-error text: ERROR_GRAVE_TITLE shows error_grave_server and
     * ERROR_GRAVE_MESSAGE shows error_grave_title.
     */
    private void handleServerError(int graveErrorCode){
    	if(!retrying){
    		retrying = true;
    		resetState();
    		loadSettingsAndStart();
    	}else{
    		PrefsHelper.setPref("ravanelloPREF", SyncService.this, "#12", "0");
			resetState();
			retrying = false;
			PrefsHelper.setPref("ravanelloPREF", SyncService.this, "#11", "0");
			switch (graveErrorCode) {
				case ERROR_GRAVE_TITLE:
					message = getText(R.string.error_grave_server).toString();
					break;
				case ERROR_GRAVE_MESSAGE:
					message = getText(R.string.error_grave_title).toString();
					break;
			}
			statusCode = STATO_SYNC_NOTOK;
    	}
    }
	private void processNextStep() throws CauseException, ExtendedException {
		try{
			// Runs the next step and advances stepIndex, and the sync ends as STATO_SYNC_OK when
			// none remain. Upload, download and response steps start requests and come back here
			// through resultHandler.
			if(stepIndex < pendingSteps.size()){
				int step = pendingSteps.get(stepIndex);
				stepIndex++;
				switch (step) {
					case NEXT_AGGSERVER:
						statusCode = STATO_GOOD;
						setProgressMessage(NEXT_AGGSERVER);
						sendAggServer();
						break;
					case NEXT_AGGCLIENT:
						statusCode = STATO_GOOD;
						setProgressMessage(NEXT_AGGCLIENT);
						sendAggClient();
						break;
					case NEXT_RESPOND_SERVER:
						statusCode = STATO_GOOD;
						setProgressMessage(NEXT_RESPOND_SERVER);
						respondWithCode("",errorCode);
						break;
					case NEXT_LOGOUT:
						statusCode = STATO_GOOD;
						setProgressMessage(NEXT_LOGOUT);
						// Logout clears the chain state before the final STATO_LOGOUT_OK.
						resetState();
						statusCode = STATO_LOGOUT_OK;
						break;
					case NEXT_UPDATE:
						statusCode = STATO_GOOD;
						setProgressMessage(NEXT_UPDATE);
						// Update starts the DownloadProgress activity with the url under extra e8
						// and ends with STATO_ASK_TO_UPDATE_OK.
						Intent updateIntent = new Intent(getApplicationContext(), DownloadProgress.class);
						updateIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						updateIntent.putExtra("e8", updateUrl);
						startActivity(updateIntent);
						PrefsHelper.setPref("ravanelloPREF", SyncService.this, "#12", "0");
						statusCode = STATO_ASK_TO_UPDATE_OK;
						break;					
					default:
					break;
				}
			}else{
				PrefsHelper.setPref("ravanelloPREF", SyncService.this, "#12", "0");
				statusCode = STATO_SYNC_OK;
			}
		}catch (CauseException e) {
    		throw e;
    	}catch (ExtendedException e) {	
    		throw e;
    	}
	}

	private void sendAggServer() throws CauseException, ExtendedException {
		try{
			// Uploads the ids of one entity per request; entities with no pending ids are skipped
			// by recursion.
			if(serverIndex<aggServers.length){	
				// reads the unprocessed ids of the current server entity
				Cursor pendingIdsCursor = (Cursor) localDb.runStatement(4, null,
						aggServers[serverIndex].s, 
						aggServers[serverIndex].entCode);		
				int count = pendingIdsCursor.getCount();	
				
				// The ids are joined with commas; for example, rows 5, 8 and 13 give 5,8,13.
				if(pendingIdsCursor != null && count>0){
					String idArrived = "";		
					while(!pendingIdsCursor.isAfterLast()){
						idArrived = idArrived + pendingIdsCursor.getString(0) + ",";
						pendingIdsCursor.moveToNext();
					}
					pendingIdsCursor.close();
					localDb.close();
					String idRecognized = idArrived.substring(0,idArrived.length()-1);
					RavAggServerOutBean rAsb = new RavAggServerOutBean();
					rAsb.userCode = PrefsHelper.getPref("ravanelloPREF", SyncService.this, "#1");
					rAsb.entCode = aggServers[serverIndex].entCode;
					rAsb.entData = idRecognized;
					rAsb.domain = PrefsHelper.getPref("ravanelloPREF", SyncService.this, "#3");
					gson = new Gson();
					String aggServerOut = gson.toJson(rAsb);
					// Applies the pair 2,0 to the entity before sending. A successful reply
					// applies 1,2, and a type 10, 20 or 30 error applies 0,2.
					String[] pendingToSending = {"2","0"};
					localDb.runStatement(5, pendingToSending, aggServers[serverIndex].u, aggServers[serverIndex].entCode);
					startRequest(AGGIORNA_AGENDA_SERVER, aggServerOut);
				}else{ 
					pendingIdsCursor.close();
					localDb.close();
					serverIndex++;
					sendAggServer();
				}
			}else{
				// VAR RIPULITE
				serverIndex = 0;
				aggServers = null;
				errorCode = ERROR_SERVER;
				processNextStep();
			}
		}catch (CauseException e) {
    		throw e;
    	}
	}

	private void sendAggClient() throws CauseException, ExtendedException {
		// Requests pages 1 to aggClientPages one at a time. With 3 pages, pages 1, 2 and 3 are
		// requested; then clientPage returns to 1, errorCode becomes ERROR_CLIENT and the next
		// step runs.
		try{if(clientPage<=aggClientPages){ // AVANTI fino a totale			
			setProgressMessage(NEXT_AGGCLIENT);
			RavAggClientOutBean rAcb = new RavAggClientOutBean();
			rAcb.domain = PrefsHelper.getPref("ravanelloPREF", SyncService.this, "#3");
			rAcb.userCode = PrefsHelper.getPref("ravanelloPREF", SyncService.this, "#1");
			rAcb.page = clientPage;
			gson = new Gson();
			String aggClientOut = gson.toJson(rAcb);
			startRequest(AGGIORNA_AGENDA_CLIENT, aggClientOut);
		}else{
			clientPage = 1;
			aggClients = null;
			errorCode = ERROR_CLIENT;
			processNextStep();
		}
		}catch (CauseException e) {
    		throw e;
    	}catch (ExtendedException e) {	
    		throw e;
    	}
		
	}

	private void processAggClientPages(RavAggClientInBean[] acic) throws CauseException, ExtendedException {
		statusCode = STATO_GOOD;
		setProgressMessage(NEXT_AGGCLIENT);
		//SEND TO DATABASE HANDLER
		String appliedEntityCodes = localDb.applyAgendaData(acic,aggClients);
		if(appliedEntityCodes.indexOf("-")!=-1){
			String[] entityCodes = appliedEntityCodes.split("-");
			for (int ax = 0; ax < entityCodes.length; ax++) {
				saveLog(entityCodes[ax],null,"1",getText(R.string.well_aggclient).toString(),"0");
			}
		}else saveLog(appliedEntityCodes,null,"1",getText(R.string.well_aggclient).toString(),"0");
		// Moves to the next page, which either requests it or ends the client step.
		clientPage++;
		sendAggClient();
	}
	
	private void saveLog(String idEnte, String maxDate, String logState, String info, String entityType){
		// A null entity code is stored as an empty string; the five values go to database
		// operation 3 in this order.
		String[] toLog = {idEnte == null ? "" : idEnte,maxDate,logState,info,entityType};
		localDb.runOperation(3, toLog);					
	}
	private void respondWithCode(String info, int errorCode){
		// Stores the code first, so the reply branch knows which report it acknowledges.
		// ERROR_GRAVE_TITLE sends type 1 false, ERROR_GRAVE_MESSAGE type 0 false, ERROR_SERVER
		// type 1 true and ERROR_CLIENT type 0 true. Any other code sends nothing and no request
		// follows.
		this.errorCode = errorCode;
		switch (errorCode) {
			case ERROR_GRAVE_TITLE:
				sendResponse(1,info, false);
				break;
			case ERROR_GRAVE_MESSAGE:
				sendResponse(0,info, false);
				break;	
			case ERROR_SERVER:
				sendResponse(1,info, true);
				break;
			case ERROR_CLIENT:
				sendResponse(0,info, true);
				break;
			default:
				break;
		}
	}
	
	/**
	 * Builds the response bean with the saved domain and user code and sends it as a
	 * RESPONSE_AGGIORNATO request.
	 */
	private void sendResponse(int type, String info, boolean state){
		RavResponseBean rRB = new RavResponseBean();
		rRB.domain = PrefsHelper.getPref("ravanelloPREF", SyncService.this, "#3");
		rRB.info = info;
		rRB.response = Boolean.valueOf(state);
		rRB.type = type;
		rRB.userCode = PrefsHelper.getPref("ravanelloPREF", SyncService.this, "#1");
		gson = new Gson();
		String errorToSend = gson.toJson(rRB);
		startRequest(RESPONSE_AGGIORNATO, errorToSend);
	}
	private void closeConnection(){
		if(connection!=null) {
			connection.disconnect();
			connection = null;
		}
		
	}
	/**
	 * Drops the chain state and the connection and clears #12. In mode 0 it also schedules the
	 * next run after the #8 delay.
	 */
	private void resetState(){
		requestType = 0;
		requestBody = "";
		gson = null;
		localDb = null;
		aggServers = null;
		aggClients = null;
		pendingSteps = null;
		stepIndex = 0;
		serverIndex = 0;
		aggClientPages = 0;
		clientPage = 1;
		closeConnection();
		
		
		PrefsHelper.setPref("ravanelloPREF", SyncService.this, "#12", "0");
		if(syncMode==Integer.parseInt("0")) scheduleRetry(Long.parseLong(PrefsHelper.getPref("ravanelloPREF", this, "#8")));
	}
	private void setProgressMessage(int code){
		// Only modes 1 and 2 change the status text; in mode 0 message keeps its value. For
		// NEXT_AGGCLIENT, page 2 of 5 puts 2 after msg_aggClientHandle and 5 after
		// msg_aggClientHandleOf.
		if(syncMode==Integer.parseInt("2") || syncMode==Integer.parseInt("1")){
				switch (code) {
					case RICHIEDI_AGENDA:
						message = getText(R.string.msg_Verify).toString();
						break;
					case AGGIORNA_AGENDA_SERVER:
						message = getText(R.string.msg_aggServer).toString();
						break;
					case AGGIORNA_AGENDA_CLIENT:
						message = getText(R.string.msg_aggClient).toString();
						break;
					case NEXT_AGGSERVER:
						message = getText(R.string.msg_aggServerHandle).toString();
						break;
					case NEXT_AGGCLIENT:
						message = getText(R.string.msg_aggClientHandle).toString()+clientPage+getText(R.string.msg_aggClientHandleOf).toString()+aggClientPages;
						break;
					case NEXT_UPDATE:
						message = getText(R.string.msg_Update).toString();
						break;
					case NEXT_LOGOUT:
						message = getText(R.string.msg_Logout).toString();
						break;
					case NEXT_RESPOND_SERVER:
						message = getText(R.string.msg_aggClient).toString();
						break;
					case RESPONSE_AGGIORNATO:
						message = getText(R.string.msg_Success).toString();
						break;
					case ERROR_BAD_CONNECTION:
						message = getText(R.string.error_interruptconn).toString();
						break;
					case ERROR_BAD_NO_IP:
						message = getText(R.string.error_noIpUrl).toString();
						break;
					case ERROR_EXCEPTION:
						message = getText(R.string.error_noNameGeneric).toString();
						break;
					case ERROR_PARSING:
						message = getText(R.string.msg_error_parsing).toString();
						break;
					case ERROR_WENT_WRONG:
						message = getText(R.string.msg_error_generic).toString();
						break;
					case ERROR_OTHER:
						message = getText(R.string.error_BUSY).toString();
						break;
					default:
						break;
				}
		}
	}
	/**
	 * Shows the server's info text as the status message.
	 */
	private void setErrorInfo(RavErrorBean rErrB){
		message = rErrB.info;
	}
	
}
