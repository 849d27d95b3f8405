/*
 * Runs SDK startup as two linked state machines: a base sequence that sets the app context, loads
 * stored managers, checks connectivity and fetches weather, and a registration sequence that gets
 * a device token, registers and activates alerts, refreshes subscriptions and merges locations.
 * Each step, including from asynchronous callbacks, ends by calling nextStep or nextRegStep, which
 * reports the finished step to the delegate, advances the state and runs the next step.
 * Registration begins only after the connectivity check passes. Both sequences end in presentUI,
 * so whichever one finishes last fires startupComplete.
 */
package com.sybemex.forecastsdk.controllers;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.sybemex.forecastsdk.interfaces.CompletionHandler;
import com.sybemex.forecastsdk.interfaces.PostCompletionHandler;
import com.sybemex.forecastsdk.utils.Logger;

import java.util.Date;
import java.util.Timer;

import org.json.JSONObject;

/**
 * Progress lives in the state and regState fields, so a later beginStartup call resumes from
 * wherever the previous run stopped rather than starting over.
 */
public class StartupManager {

    private static final String TAG = "StartupMgr";

    /**
     * Optional listener; every callback is null-checked, so startup runs the same with no delegate
     * set.
     */
    public StartupManagerDelegate delegate;
    /**
     * Current base step; it only moves forward through moveToBaseNextStep, except that a
     * successful location merge resets it to INTERNET.
     */
    private StartupState state = StartupState.INITIALIZE;
    /**
     * Current registration step, advanced only by moveToRegistrationNextStep or forced to COMPLETE
     * when alerts are skipped.
     */
    private RegistrationState regState = RegistrationState.WAITING_TO_REGISTER;
    private Context context;
    private Timer timer;

    private Boolean skipAlerts = false;

    private Boolean skipWeatherFetch = false;

    /**
     * Cached result of the last completeness check, recomputed in beginStartup and presentUI.
     */
    private Boolean startupIsComplete = false;

    private final long refreshTime = 2592000;  //30 days
    /**
     * Window in seconds within which fetchSubscriptions reuses the stored subscriptions instead of
     * asking the server.
     */
    private final long fixSubsRefreshTime = 3600; //one hour
    /**
     * Re-entry guard for beginStartup; cleared only when presentUI sees both sequences complete or
     * when checkInternet finds no network.
     */
    private boolean executingStartup=false;

    /**
     * Set while a subscription fetch is in flight so that a second fetchSubscriptions call returns
     * without starting another.
     */
    private boolean updatingSubs = false;



    /**
     * Volatile so that the double-checked locking in getInstance never hands another thread a
     * partly built instance.
     */
    private volatile static StartupManager instance;
    public static StartupManager getInstance() {
        if (instance == null) {
            synchronized (StartupManager.class) {
                if (instance == null) {
                    instance = new StartupManager();
                }
            }
        }
        return (instance);
    }

    public StartupManager() {}

    /**
     * Uses the application context so the manager does not hold on to the Activity.
     */
    public void beginStartup(Activity activity) {
         beginStartup(activity.getApplicationContext(),false,false);
    }

    public void beginStartup(Context context) {
        beginStartup(context,false,false);
    }

    public void beginStartup(Activity activity,Boolean skipAlerts,Boolean skipWeatherFetch) {
        beginStartup(activity.getApplicationContext(),skipAlerts,skipWeatherFetch);
    }

    /**
     * Ignored while a previous run is still executing; otherwise runs the current base step and,
     * if registration had already progressed beyond token generation, resumes it too.
     */
    public void beginStartup(Context context,Boolean skipAlerts,Boolean skipWeatherFetch) {

        Logger.iLog(TAG, "-- StartupManager: beginStartup state: " + state + " regState: " + regState, context);

        if(executingStartup){
            return;
        }

        executingStartup=true;
        this.context = context.getApplicationContext();

        this.skipAlerts = skipAlerts;

        this.skipWeatherFetch = skipWeatherFetch;

        // Computed before any step runs so that the resume check below sees whether both sequences
        // had already finished.
        startupIsComplete = state == StartupState.COMPLETE && regState == RegistrationState.COMPLETE;

        executeBaseStep(state);
        // WAITING_TO_REGISTER and GENERATE_FM are not resumed here, because checkInternet calls
        // beginRegistration itself once the network is found.
        if(regState != RegistrationState.WAITING_TO_REGISTER && regState != RegistrationState.GENERATE_FM && !startupIsComplete) {
            Log.d(TAG, "executeRegStep(regState) from beginStartup");
            executeRegStep(regState);
        }
        else {
            Log.d(TAG, "executeRegStep skip, regState is " + regState);
        }
    }

    /**
     * Reflects the last check only; it becomes true once presentUI sees both states COMPLETE.
     */
    public Boolean isStartupComplete() {
        return startupIsComplete;
    }

    /**
     * Notifies the delegate about the step just finished before advancing; COMPLETE stays
     * COMPLETE, so repeated calls keep landing in presentUI.
     */
    private void moveToBaseNextStep() {
        notifyUpdate(state);
        switch(state) {
            case INITIALIZE: state = StartupState.LOAD; break;
            case LOAD: state = StartupState.INTERNET; break;
            case INTERNET: state = StartupState.FETCH_WEATHER; break;
            case FETCH_WEATHER: state = StartupState.COMPLETE; break;

            case COMPLETE: break;
        }
    }

    /**
     * Any asynchronous work started by the next step continues the chain from its own callback, so
     * nothing after this call waits for it.
     */
    private void nextStep() {
        moveToBaseNextStep();
        executeBaseStep(state);
    }

    private void executeBaseStep(StartupState state) {
        Log.d(TAG, "BaseStep: " + state);
        switch(state) {
            case INITIALIZE: initializeManagers(context); break;
            case LOAD: loadManagers(); break;
            case INTERNET: checkInternet(); break;
            case FETCH_WEATHER: fetchWeather(); break;
            case COMPLETE: presentUI(); break;
        }
    }

    /**
     * COMPLETE has no case, so reaching the end of the base sequence sends no per-step callback,
     * only startupComplete from presentUI.
     */
    private void notifyUpdate (StartupState state) {
        switch(state) {
            case INITIALIZE: if(delegate != null) delegate.initComplete(); break;
            case LOAD: if(delegate != null) delegate.loadComplete(); break;
            case INTERNET: if(delegate != null) delegate.checkInternetComplete(); break;
            case FETCH_WEATHER: if(delegate != null)  delegate.weatherFetchComplete(); break;
        }
    }

    private void initializeManagers(Context context) {
          ApplicationContextManager.getInstance().setAppContext(context);
          nextStep();
    }

    /**
     * The first four loads return before the favourite locations load; only its callback advances,
     * on success and on failure alike, so a failed load does not stop startup.
     */
    private void loadManagers() {
        Logger.iLog(TAG, "-- StartupManager: Load Managers", context);

        ServerApi.getInstance().load();
        BSDeviceManager.getInstance().load();
        BSActiveLocationManager.getInstance().load();
        BSAlertSubscriptionManager.getInstance().load();
        BSFavLocManager.getInstance().load(new CompletionHandler() {
            @Override
            public void onSuccess() {
                nextStep();
                return;
            }

            @Override
            public void onFailure(Throwable e) {
                nextStep();
                return;
            }
        });
    }

    /**
     * Without a network the run stops here and clears executingStartup, so the host can call
     * beginStartup again to retry from INTERNET.
     */
    public void checkInternet () {
        Logger.iLog(TAG, "checkInternet  "+isNetworkAvailable(), context);

        if (isNetworkAvailable()) {
            // Advancing first sets state to FETCH_WEATHER, which beginRegistration needs to see
            // before it will continue.
            nextStep();
            if(regState == RegistrationState.WAITING_TO_REGISTER) {
                beginRegistration();
            }
        }
        else {
            executingStartup = false;
            if (delegate != null) {
                delegate.noInternetFound();
            }
        }
    }

    /**
     * Weather is fetched only when the server uses velocity and the caller did not ask to skip it;
     * a failed fetch still advances to COMPLETE.
     */
    private void fetchWeather() {
        if (ServerApi.getInstance().usingVelocity() && skipWeatherFetch == false) {
            BSFavLocManager.getInstance().fetchWeatherForLocations(new CompletionHandler() {
                @Override
                public void onSuccess() {
                    Logger.iLog(TAG, "fetchWeather success", context);
                    nextStep();
                }

                @Override
                public void onFailure(Throwable e) {
                    Logger.iLog(TAG, "fetchWeather failure", context);
                    nextStep();
                }
            });
        }
        else {
            Logger.iLog(TAG, "fetchWeather using velocity = false", context);
            nextStep();
        }
    }


    /**
     * Same pattern as nextStep, for the registration sequence.
     */
    private void nextRegStep() {
        Log.d(TAG, "nextRegStep");
        moveToRegistrationNextStep();
        executeRegStep(regState);
    }

    /**
     * Leaving WAITING_TO_REGISTER sends no delegate callback, because notifyUpdate has no case for
     * it.
     */
    private void moveToRegistrationNextStep() {
        Log.d(TAG, "moveToRegistrationNextStep");
        notifyUpdate(regState);
        switch(regState) {
            case WAITING_TO_REGISTER: regState = RegistrationState.GENERATE_FM; break;
            case GENERATE_FM: regState = RegistrationState.REGISTER_ALERTS; break;
            case REGISTER_ALERTS: regState = RegistrationState.ENABLE_ALERTS; break;
            case ENABLE_ALERTS: regState = RegistrationState.FETCH_SUBSCRIPTIONS; break;
            case FETCH_SUBSCRIPTIONS: regState = RegistrationState.MERGE_LOCATIONS; break;
            case MERGE_LOCATIONS: regState = RegistrationState.COMPLETE; break;

            case COMPLETE: break;
        }
    }

    /**
     * COMPLETE also calls presentUI, so the registration sequence can be the one that finishes
     * startup.
     */
    private void executeRegStep(RegistrationState state) {
        Log.d(TAG, "RegStep: " + state);
        switch(state) {
            case WAITING_TO_REGISTER: beginRegistration(); break;
            case GENERATE_FM: generateFM(); break;
            case REGISTER_ALERTS: registerForAlerts(); break;
            case ENABLE_ALERTS: enableAlerts(); break;
            case FETCH_SUBSCRIPTIONS: fetchSubscriptions(); break;
            case MERGE_LOCATIONS: mergeLocationsIfNeeded(); break;

            case COMPLETE: presentUI(); break;
        }
    }

    private void notifyUpdate (RegistrationState state) {
        switch(state) {
            case GENERATE_FM: if(delegate != null) delegate.fmComplete(); break;
            case REGISTER_ALERTS: if(delegate != null) delegate.registerComplete(); break;
            case ENABLE_ALERTS: if(delegate != null) delegate.enableAlertsComplete(); break;
            case FETCH_SUBSCRIPTIONS: if(delegate != null) delegate.fetchSubscriptionsComplete(); break;
            case MERGE_LOCATIONS: if(delegate != null) delegate.mergeLocationsComplete(); break;
        }
    }

    /**
     * Runs from checkInternet or from the WAITING_TO_REGISTER step; when it is too early it does
     * nothing and waits to be called again.
     */
    private void beginRegistration() {
        Log.d(TAG, "beginRegistration");
        if (ServerApi.getInstance().usingAlerts() && skipAlerts == false) {
            // After checkInternet has advanced, state is FETCH_WEATHER or, once weather is done,
            // COMPLETE, so registration can run alongside the weather fetch.
            if (state == StartupState.FETCH_WEATHER || state == StartupState.COMPLETE) {
                Log.d(TAG, "beginRegistration (state == FETCH_WEATHER || state == COMPLETE)");
                nextRegStep();
            }
            else {
              //dont continue, base startup hasnt reached a point where we can perform registration. when base startup completes, it will attempt to finsh registry startup.
            }
        }
        else {
            //registration has been skipped, mark alerts registration as complete and fire ui startup complete
            Log.d(TAG, "beginRegistration skipAlerts");
            // Setting COMPLETE directly means nextRegStep leaves it unchanged and runs presentUI,
            // skipping every registration step.
            regState = RegistrationState.COMPLETE;
            nextRegStep();
        }
    }

    /**
     * The token result is not checked: both outcomes move on to REGISTER_ALERTS.
     */
    private void generateFM() {
        ServerApi.getInstance().generateDeviceToken(new CompletionHandler() {
            @Override
            public void onSuccess() {
                Logger.iLog(TAG, "-- StartupManager:Generate Token: Success", context);
                nextRegStep();
            }

            @Override
            public void onFailure(Throwable e) {
                Logger.iLog(TAG, "-- StartupManager:Generate Token: Error", context);
                nextRegStep();
            }
        });
    }

    /**
     * Registers only when no subscription id is stored, so repeat launches skip the server call.
     */
    private void registerForAlerts() {
        if (ServerApi.getInstance().usingAlerts() && skipAlerts == false) {
            if (!ServerApi.getInstance().hasSubscriptionId()) {
                Logger.iLog(TAG, "-- StartupManager:Register for Alerts", context);

                ServerApi.getInstance().register(new CompletionHandler() {
                    @Override
                    public void onSuccess() {
                        Logger.iLog(TAG, "-- StartupManager:Register for Alerts: Success", context);
                        nextRegStep();
                    }

                    @Override
                    public void onFailure(Throwable e) {
                        Logger.iLog(TAG, "-- StartupManager:Register for Alerts: Error", context);
                        nextRegStep();
                    }
                });
            }  else {
                Log.d(TAG, "registerForAlerts else");
                nextRegStep();
            }
        } else {
            Logger.iLog(TAG, "-- StartupManager:Register for Alerts: Skipped", context);
            nextRegStep();
        }
    }

    /**
     * Activates alerts only if they are not already active; errors are logged and the sequence
     * moves on to FETCH_SUBSCRIPTIONS.
     */
    private void enableAlerts() {
        if (ServerApi.getInstance().usingAlerts() && skipAlerts == false) {
            if (!ServerApi.getInstance().isAlertsActive()) {
                Logger.iLog(TAG, "-- StartupManager:Enable Alerts", context);

                ServerApi.getInstance().activate(new PostCompletionHandler() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        Logger.iLog(TAG, "-- StartupManager:Enable Alerts: Success ", context);
                        nextRegStep();
                    }

                    @Override
                    public void onFailure(Throwable e) {
                        Logger.iLog(TAG, "-- StartupManager:Enable Alerts: Error", context);
                        nextRegStep();
                    }
                });
            } else {
                Log.d(TAG, "enableAlerts else");
                nextRegStep();
            }
        } else {
            Logger.iLog(TAG, "-- StartupManager:Enable Alerts: Skipped", context);
            nextRegStep();
        }
    }

    /**
     * Throttles subscription refreshes with the lastUpdateSubscriptions preference, stored in
     * seconds since the epoch.
     */
    private void fetchSubscriptions() {
        if(!ServerApi.getInstance().usingAlerts()){
            Logger.iLog(TAG, "-- StartupManager:Fetch Subscriptions: Skipped", context);
            nextRegStep();
        }

        if(updatingSubs){
            return;
        }

        updatingSubs=true;
        SharedPreferences sharedPreferences = context.getSharedPreferences(ApplicationContextManager.PREFERENCES, Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = sharedPreferences.edit();
        // Milliseconds divided by 1000 so the value compares directly with the stored seconds and
        // the one-hour window.
        final long dateInSeconds = (new Date().getTime()/1000);

        final long lastUpdate = sharedPreferences.getLong( "lastUpdateSubscriptions", 0 );

        // Server fetch is skipped only with subscriptions stored, a recorded update and under an
        // hour elapsed: last update 1000 and now 4000 gives 3000 ≤ 3600, so skip; now 5000 gives
        // 4000, so fetch.
        if(BSAlertSubscriptionManager.getInstance().countSubscriptions()!=0 && lastUpdate != 0 && Math.abs(dateInSeconds-lastUpdate)<=fixSubsRefreshTime){
            updatingSubs=false;
            Log.d(TAG, "fetchSubscriptions else");
            nextRegStep();
        }else {
            BSAlertSubscriptionManager.getInstance().loadSubscriptionsFromServer(new CompletionHandler() {
                @Override
                public void onSuccess() {
                    Logger.iLog(TAG, "-- StartupManager:Fetch Subscriptions: Completed", context);
                    updatingSubs = false;
                    // The timestamp is written only on success, so after a failure the next run
                    // fetches again.
                    editor.putLong("lastUpdateSubscriptions", dateInSeconds);
                    editor.commit();
                    nextRegStep();
                }

                @Override
                public void onFailure(Throwable e) {
                    Logger.iLog(TAG, "-- StartupManager:Fetch Subscriptions: Error", context);
                    updatingSubs = false;
                    nextRegStep();
                }
            });
        }
    }

    private void updateSubscriptions() {
        Log.d(TAG, "updateSubscriptions");
        if(!ServerApi.getInstance().usingAlerts()){
                Logger.iLog(TAG, "-- StartupManager:Update Subscriptions: Skipped", context);
                nextRegStep();
        }
                nextRegStep();
    }

    /**
     * Merges saved locations with the server's copy only when their counts differ.
     */
    private void mergeLocationsIfNeeded() {
        if(!ServerApi.getInstance().usingAlerts()){
            Logger.iLog(TAG, "-- StartupManager:Fetch Subscriptions: Skipped", context);
            nextRegStep();
        }

        if (BSFavLocManager.getInstance().hasLocationCountMismatch()) {
            Logger.iLog(TAG, "-- StartupManager:Detected Mismatch in saved location count.", context);
            BSFavLocManager.getInstance().mergeLocationsFromServer(context, new CompletionHandler() {
                @Override
                public void onSuccess() {
                    Logger.iLog(TAG, "-- StartupManager:Merge Locations: Completed", context);
                    // Resetting to INTERNET makes nextStep advance to FETCH_WEATHER and refetch
                    // weather for the merged list; the delegate therefore receives
                    // checkInternetComplete a second time.
                    state = StartupState.INTERNET;
                    nextStep();
                    nextRegStep();
                }

                @Override
                public void onFailure(Throwable e) {
                    Logger.iLog(TAG, "-- StartupManager:Merge Locations: Error", context);
                    nextRegStep();
                }
            });
        } else {
            Log.d(TAG, "mergeLocationsIfNeeded else");
            nextRegStep();
        }
    }

    /**
     * Called at the end of both sequences; it does nothing until both have reached COMPLETE, so
     * the delegate's startupComplete fires once per run.
     */
    private void presentUI() {
        Logger.iLog(TAG, "presentUI regState: " + regState + " state:" + state, context);
        startupIsComplete = state == StartupState.COMPLETE && regState == RegistrationState.COMPLETE;
        if (startupIsComplete == true) {
            Logger.iLog(TAG, "presentUI startupIsComplete", context);
            if(delegate != null) delegate.startupComplete();
            // Cleared only here on success, which lets a later beginStartup call run again; with
            // both states COMPLETE that call only repeats presentUI.
            executingStartup=false;
        }
    }


    /**
     * Counts any active network as available, whether or not it is actually connected.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null;
    }

    /**
     * Base steps in execution order; the switch statements have no case for NUM_CASES.
     */
    enum StartupState {
        INITIALIZE,
        LOAD,
        INTERNET,
        FETCH_WEATHER,
        COMPLETE,
        NUM_CASES
    }

    /**
     * Registration steps in execution order, grouped by the inline comments into registration and
     * subscription updates.
     */
    enum RegistrationState {
        /*registration*/
        WAITING_TO_REGISTER,
        GENERATE_FM,
        REGISTER_ALERTS,
        ENABLE_ALERTS,
        /*subscription updates*/
        FETCH_SUBSCRIPTIONS,
        MERGE_LOCATIONS,
        COMPLETE,
        NUM_CASES
    }
}
