package com.hg.framework.manager;

import com.hg.framework.FrameworkWrapper;
import com.hg.framework.NativeMessageHandler;
import com.hg.framework.listener.IMoreGamesBackendListener;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Static registry of more-games backends by name, plus their listeners. Backend calls are posted
 * to the activity's UI thread, while the map and list are used on the calling thread.
 */
public class MoreGamesManager
{
    /**
     * Stays 0 until configure is called. fireOnPlayButtonClicked sends to whatever value is
     * current.
     */
    private static int callbackId = 0;
    private static HashMap<String, MoreGamesBackend> backends = new HashMap<String, MoreGamesBackend>();
    private static ArrayList<IMoreGamesBackendListener> backendListeners = new ArrayList<IMoreGamesBackendListener>();

    /**
     * The ordinal is the method id passed to native code, so CALLBACK_ON_PLAY_BUTTON_CLICKED must
     * stay first to keep id 0.
     */
    public static enum CallbackMethods
    {
        CALLBACK_ON_PLAY_BUTTON_CLICKED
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
    private static MoreGamesBackend createBackend(String backendName, String backendClassIdentifier, HashMap<String, String> backendSettings)
    {
        try
        {
            // Needs a public (String, HashMap) constructor. Exceptions thrown inside the
            // constructor arrive as InvocationTargetException.
            return (MoreGamesBackend) Class.forName(backendClassIdentifier).getConstructor(new Class[] { String.class, HashMap.class })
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

        // All caught failures end here after printing their stack trace, and create then returns
        // false.
        return null;
    }

    /**
     * @param callbackId the callbackId to use for callback to native.
     */
    public static void configure(int callbackId)
    {
        MoreGamesManager.callbackId = callbackId;
    }

    /**
     * @param name the name of the backend to create.
     * @param classIdentifier the class name of the backend.
     * @param settings paramters for the backend, parsed by the backend class.
     * @return true, if backend could be created, otherwise false.
     */
    public static boolean create(String name, String classIdentifier, HashMap<String, String> settings)
    {
        MoreGamesBackend backend = createBackend(name, classIdentifier, settings);
        if (backend == null)
        {
            return false;
        }

        // A second create with the same name replaces the stored backend.
        backends.put(name, backend);

        return true;
    }

    /**
     * Displays the more games screen of the backend assigned by name.
     *
     * @param moreGamesBackendName the backend name.
     */
    public static void displayMoreGames(String moreGamesBackendName)
    {
        MoreGamesBackend backend = backends.get(moreGamesBackendName);
        // An unknown name is ignored and no callback follows.
        if (backend != null)
        {
            FrameworkWrapper.getActivity().runOnUiThread(new MoreGamesDisplayer(backend));
        }
    }

    /**
     * Removes an moregames backend from the HashMap and does disposing it.
     *
     * @param moreGamesBackendName name of the backend to remove
     */
    public static void dispose(String moreGamesBackendName)
    {
        // Removed at once, so displayMoreGames calls made before the disposer runs already miss
        // this backend.
        final MoreGamesBackend backend = backends.remove(moreGamesBackendName);
        if (backend != null)
        {
            FrameworkWrapper.getActivity().runOnUiThread(new MoreGamesDisposer(backend));
        }
    }

    /**
     * Signals a native play button clicked event to the assigned callback.
     *
     * @param name the name of the more games object to which the event occured.
     */
    public static void fireOnPlayButtonClicked(String name)
    {
        NativeMessageHandler.fireNativeCallback(callbackId, CallbackMethods.CALLBACK_ON_PLAY_BUTTON_CLICKED.ordinal(), name);
    }

    /**
     * Returns the live list rather than a copy, so changes made by callers affect registration.
     */
    public static ArrayList<IMoreGamesBackendListener> getBackendListeners()
    {
        return backendListeners;
    }

    /**
     * Inits the moregames backend with the given name.
     *
     * @param moreGamesBackendName the name of the backend to initialize.
     */
    public static void init(String moreGamesBackendName)
    {
        MoreGamesBackend backend = backends.get(moreGamesBackendName);

        FrameworkWrapper.getActivity().runOnUiThread(new MoreGamesInitializer(backend));
    }

    public static void registerBackendListener(IMoreGamesBackendListener backendListener)
    {
        // Uses equals, so an equal listener is added only once.
        if (!backendListeners.contains(backendListener))
        {
            backendListeners.add(backendListener);
        }
    }

    public static void unregisterBackendListener(IMoreGamesBackendListener backendListener)
    {
        // Removes the first equal entry. A listener that was never registered is ignored.
        backendListeners.remove(backendListener);
    }

}
