package com.hg.framework.manager;

import com.hg.framework.FrameworkWrapper;
import com.hg.framework.NativeMessageHandler;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;

/**
 * Static registry of license verification backends by name. Backend calls are posted to the
 * activity's UI thread, while the map is used on the calling thread.
 */
public class LicenseVerificationManager
{
    /**
     * Stays 0 until configure is called. fireOnLicenseVerified uses whatever value is current.
     */
    private static int callbackId = 0;

    private static HashMap<String, LicenseVerificationBackend> backends = new HashMap<String, LicenseVerificationBackend>();

    /**
     * The ordinal is the method id sent to native code, so CALLBACK_ON_LICENSE_VERIFIED is sent as
     * 0.
     */
    private enum CallbackMethods
    {
        CALLBACK_ON_LICENSE_VERIFIED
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
    private static LicenseVerificationBackend createBackend(String backendName, String backendClassIdentifier,
            HashMap<String, String> backendSettings)
    {
        try
        {
            // Requires a public (String, HashMap) constructor. Any caught reflective failure
            // prints its stack trace and yields null, and create then returns false.
            return (LicenseVerificationBackend) Class.forName(backendClassIdentifier)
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

        return null;
    }

    /**
     * @param callbackId the callbackId to use for callback to native.
     */
    public static void configure(int callbackId)
    {
        LicenseVerificationManager.callbackId = callbackId;
    }

    /**
     * @param name the name of the backend to create.
     * @param classIdentifier the class name of the backend.
     * @param settings paramters for the backend, parsed by the backend class.
     * @return true, if backend could be created, otherwise false.
     */
    public static boolean create(String name, String classIdentifier, HashMap<String, String> settings)
    {
        LicenseVerificationBackend backend = createBackend(name, classIdentifier, settings);

        if (backend == null)
        {
            return false;
        }

        // Replaces any backend already stored under this name.
        backends.put(name, backend);

        return true;
    }

    /**
     * Removes a license verification backend from the HashMap and does disposing it.
     *
     * @param leaderboardBackendName name of the backend to remove
     */
    public static void dispose(String leaderboardBackendName)
    {
        // The backend is removed immediately, so verifyLicense calls made before the disposer runs
        // find nothing. An unknown name does nothing.
        LicenseVerificationBackend backend = backends.remove(leaderboardBackendName);
        if (backend != null)
        {
            FrameworkWrapper.getActivity().runOnUiThread(new LicenseDisposer(backend));
        }
    }

    /**
     * Signals a native license verification finished event to the assigned callback.
     *
     * @param name the name of the license object to which the event occured.
     */
    public static void fireOnLicenseVerified(String name)
    {
        // Only the name is sent, and no result value accompanies the event.
        NativeMessageHandler.fireNativeCallback(callbackId, CallbackMethods.CALLBACK_ON_LICENSE_VERIFIED.ordinal(), name);
    }

    /**
     * Inits the license verification backend.
     *
     * @param leaderboardBackendName the license verification backend's name.
     */
    public static void init(String leaderboardBackendName)
    {
        LicenseVerificationBackend backend = backends.get(leaderboardBackendName);

        FrameworkWrapper.getActivity().runOnUiThread(new LicenseInitializer(backend));
    }

    /**
     * Starts license verification in the specified backend.
     *
     * @param leaderboardBackendName the license verification backend's name.
     */
    public static void verifyLicense(String leaderboardBackendName)
    {
        LicenseVerificationBackend backend = backends.get(leaderboardBackendName);
        // An unknown name is ignored and no callback follows.
        if (backend != null)
        {
            FrameworkWrapper.getActivity().runOnUiThread(new LicenseVerifier(backend));
        }
    }
}
