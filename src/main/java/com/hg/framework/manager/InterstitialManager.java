package com.hg.framework.manager;

import com.hg.framework.FrameworkWrapper;
import com.hg.framework.NativeMessageHandler;
import com.hg.framework.listener.IInterstitialBackendListener;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Static registry mapping backend names to InterstitialBackend instances and forwarding their
 * events to native code. Backend calls are posted to the activity's UI thread, but the map and
 * listener list are read and changed on the calling thread.
 */
public class InterstitialManager
{
    /**
     * Stays 0 until configure is called. Every fire method reads the current value, so events sent
     * before configure go to callback 0.
     */
    private static int callbackId = 0;
    /**
     * Keyed by the name given to create. A later create with the same name replaces the entry.
     */
    private static HashMap<String, InterstitialBackend> backends = new HashMap<String, InterstitialBackend>();
    /**
     * registerBackendListener keeps duplicates out by comparing with equals.
     */
    private static ArrayList<IInterstitialBackendListener> backendListeners = new ArrayList<IInterstitialBackendListener>();

    public static enum InterstitialRequestStatus
    {
        INTERSTITIAL_REQUESTED,
        INTERSTITIAL_AVAILABLE,
        INTERSTITIAL_FAILED
    }
    
    /**
     * The ordinal is sent to native code as the error value, so the order must match the native
     * side: NETWORK is 0 and NO_FILL is 1.
     */
    public static enum InterstitialErrors
    {
        INTERSTITIAL_ERROR_NETWORK,
        INTERSTITIAL_ERROR_NO_FILL,
        INTERSTITIAL_ERROR_INVALID_REQUEST,
        INTERSTITIAL_ERROR_UNKNOWN
    }

    /**
     * Each ordinal is the method id passed to fireNativeCallback. Inserting or reordering entries
     * shifts the ids the native side receives.
     */
    public static enum CallbackMethods
    {
        CALLBACK_DEFAULT_INTERSTITIAL_RECEIVED,
        CALLBACK_REWARDED_INTERSTITIAL_RECEIVED,
        CALLBACK_REWARDED_INTERSTITIAL_FINISHED,
        CALLBACK_FAILED_INTERSTITIAL,
        CALLBACK_PRESENT_INTERSTITIAL,
        CALLBACK_DISMISS_INTERSTITIAL,
        CALLBACK_LEAVE_APPLICATION,
    };

    /**
     * At runtime, a backend instance is created dynamically matching the given backend name.
     * this needs a constructor that takes the backends name and its settings as arguments.
     *
     * @param backendName name of the backend
     * @param backendClassIdentifier class name of the backend
     * @param backendSettings settings for this backend
     * @return created backend instance, or null if it could not be created
     */
    private static InterstitialBackend createBackend(String backendName, String backendClassIdentifier,
            HashMap<String, String> backendSettings)
    {
        try
        {
            // getConstructor only finds a public constructor taking exactly (String, HashMap).
            // Anything else ends in NoSuchMethodException, and an exception thrown inside the
            // constructor arrives as InvocationTargetException.
            return (InterstitialBackend) Class.forName(backendClassIdentifier)
                .getConstructor(new Class[] { String.class, HashMap.class })
                .newInstance(new Object[] { backendName, backendSettings });
        }
        catch (InstantiationException e)
        {
            e.printStackTrace();
        }
        catch (IllegalAccessException e)
        {
            e.printStackTrace();
        }
        catch (IllegalArgumentException e)
        {
            e.printStackTrace();
        }
        catch (InvocationTargetException e)
        {
            e.printStackTrace();
        }
        catch (NoSuchMethodException e)
        {
            e.printStackTrace();
        }
        catch (ClassNotFoundException e)
        {
            e.printStackTrace();
        }

        // Every caught failure only prints its stack trace, so callers see just null.
        return null;
    }

    /**
     * @param callbackId the callbackId to use for callback to native.
     */
    public static void configure(int callbackId)
    {
        InterstitialManager.callbackId = callbackId;
    }

    /**
     * @param name the name of the backend to create.
     * @param classIdentifier the class name of the backend.
     * @param settings paramters for the backend, parsed by the backend class.
     * @return true, if backend could be created, otherwise false.
     */
    public static boolean create(String name, String classIdentifier, HashMap<String, String> settings)
    {
        final InterstitialBackend backend = createBackend(name, classIdentifier, settings);

        if (backend == null)
        {
            return false;
        }

        // This is reached only with a non-null backend, so the map never holds null values.
        backends.put(name, backend);

        return true;
    }

    /**
     * Removes an interstitial backend from the HashMap and does disposing it.
     *
     * @param interstitialBackendName name of the backend to remove
     */
    public static void dispose(String interstitialBackendName)
    {
        // Removal happens at once, so lookups made before the posted disposer runs already miss
        // the backend. An unknown name does nothing.
        final InterstitialBackend backend = backends.remove(interstitialBackendName);
        if (backend != null)
        {
            FrameworkWrapper.getActivity().runOnUiThread(new InterstitialDisposer(backend));
        }
    }

    /**
     * Signals a native failed interstitial event to the assigned callback.
     *
     * @param name the name of the interstitial object to which the event occured.
     * @param error an error code or INTERSTITIAL_ERROR_UNKNOWN if the assigned backend may not provide error messages.
     */
    public static void fireOnFailedToReceiveInterstitial(String name, InterstitialErrors error)
    {
        // The error is sent as a decimal string. For example, INTERSTITIAL_ERROR_NO_FILL becomes
        // "1".
        NativeMessageHandler.fireNativeCallback(InterstitialManager.callbackId,
                CallbackMethods.CALLBACK_FAILED_INTERSTITIAL.ordinal(), name, new String[] { String.valueOf(error.ordinal()) });
    }

    /**
     * Signals a native dismiss interstitial event to the assigned callback.
     *
     * @param name the name of the interstitial object to which the event occured.
     */
    public static void fireOnInterstitialDismissed(String name)
    {
        NativeMessageHandler.fireNativeCallback(InterstitialManager.callbackId,
                CallbackMethods.CALLBACK_DISMISS_INTERSTITIAL.ordinal(), name);
    }

    /**
     * Signals a native default interstitial received event to the assigned callback.
     *
     * @param name the name of the interstitial object to which the event occured.
     */
    public static void fireOnInterstitialReceived(String name)
    {
        NativeMessageHandler.fireNativeCallback(InterstitialManager.callbackId,
                CallbackMethods.CALLBACK_DEFAULT_INTERSTITIAL_RECEIVED.ordinal(), name);
    }

    /**
     * Signals a native leave application event to the assigned callback.
     *
     * @param name the name of the interstitial object to which the event occured.
     */
    public static void fireOnLeaveApplication(String name)
    {
        NativeMessageHandler.fireNativeCallback(InterstitialManager.callbackId,
                CallbackMethods.CALLBACK_LEAVE_APPLICATION.ordinal(), name);
    }

    /**
     * Signals a native present interstitial event to the assigned callback.
     *
     * @param name the name of the interstitial object to which the event occured.
     */
    public static void fireOnPresentInterstitial(String name)
    {
        NativeMessageHandler.fireNativeCallback(InterstitialManager.callbackId,
                CallbackMethods.CALLBACK_PRESENT_INTERSTITIAL.ordinal(), name);
    }

    /**
     * Signals a native finished rewarded interstitial event to the assigned callback,
     * but only if a positive (>0) reward amount is given.
     *
     * @param name the name of the interstitial object to which the event occured.
     * @param rewardAmount the reward amount, must >0.
     */
    public static void fireOnRewardedInterstitialFinished(String name, int rewardAmount)
    {
        // Zero or negative amounts drop the event without any callback. An amount of 5 is sent as
        // "5".
        if (rewardAmount > 0)
        {
            NativeMessageHandler.fireNativeCallback(InterstitialManager.callbackId,
                    CallbackMethods.CALLBACK_REWARDED_INTERSTITIAL_FINISHED.ordinal(), name,
                    new String[] { String.valueOf(rewardAmount) });
        }
    }

    /**
     * Signals a native rewarded interstitial received event to the assigned callback
     * together with the reward amount of this interstitial.
     *
     * @param name the name of the interstitial object to which the event occured.
     * @param rewardAmount the reward amount supported by this interstitial, may be 0.
     */
    public static void fireOnRewardedInterstitialReceived(String name, int rewardAmount)
    {
        // Unlike the finished event, an amount of 0 is forwarded here.
        NativeMessageHandler.fireNativeCallback(InterstitialManager.callbackId,
                CallbackMethods.CALLBACK_REWARDED_INTERSTITIAL_RECEIVED.ordinal(), name, new String[] { String.valueOf(rewardAmount) });
    }

    /**
     * Returns the live list, so changes made by callers alter the registered listeners.
     */
    public static ArrayList<IInterstitialBackendListener> getBackendListeners()
    {
        return backendListeners;
    }

    /**
     * Inits the interstitial backend with the given name.
     *
     * @param interstitialBackendName the name of the backend to initialize.
     */
    public static void init(String interstitialBackendName)
    {
        final InterstitialBackend backend = backends.get(interstitialBackendName);

        FrameworkWrapper.getActivity().runOnUiThread(new InterstitialInitializer(backend));
    }

    /**
     * Indicates if the backend with the given name has an interstitial ready to display.
     *
     * @param interstitialBackendName the name of the backend.
     * @return true, if an interstitial is ready, otherwise false.
     */
    public static boolean isInterstitialReady(String interstitialBackendName)
    {
        // Runs on the calling thread, not the UI thread. An unknown name yields false.
        InterstitialBackend backend = backends.get(interstitialBackendName);
        if (backend != null)
        {
            return backend.isInterstitialReady();
        }

        return false;
    }

    public static void registerBackendListener(IInterstitialBackendListener backendListener)
    {
        if (!backendListeners.contains(backendListener))
        {
            backendListeners.add(backendListener);
        }
    }

    /**
     * Requests a new interstitial for the backend assigned by name.
     *
     * @param interstitialBackendName the backend name.
     */
    public static void requestInterstitial(String interstitialBackendName)
    {
        final InterstitialBackend backend = backends.get(interstitialBackendName);

        // An unknown name is ignored and no callback follows.
        if (backend != null)
        {
            FrameworkWrapper.getActivity().runOnUiThread(new InterstitialRequester(backend));
        }
    }

    /**
     * Shows the interstitial for the backend assigned by name.
     *
     * @param interstitialBackendName the backend name.
     */
    public static void showInterstitial(String interstitialBackendName)
    {
        final InterstitialBackend backend = backends.get(interstitialBackendName);

        if (backend != null)
        {
            FrameworkWrapper.getActivity().runOnUiThread(new InterstitialPresenter(backend));
        }
    }

    public static void unregisterBackendListener(IInterstitialBackendListener backendListener)
    {
        // Removes the first equal entry and does nothing if the listener was never registered.
        backendListeners.remove(backendListener);
    }
}
