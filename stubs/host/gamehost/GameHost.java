// The start: runs the game's start activity under Robolectric as Android would, and plays the
// game's native part from a script (-Dscript=<file>), one command a line (see README).
package gamehost;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.input.InputManagerGlobal;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.InputEvent;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.android.vending.billing.BillingService;
import com.google.android.gms.games.quest.Quests;
import com.hg.android.cocos2dx.Application;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.InputDeviceBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInputEvent;
import org.robolectric.shadows.ShadowInputManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameHost
{
	public ActivityController<Application> game;
	/** Screens opened with "open", the front one last, each with the request code it answers. */
	private final List<ActivityController<? extends Activity>> screens = new ArrayList<ActivityController<? extends Activity>>();
	private final List<Integer> screenCodes = new ArrayList<Integer>();
	private ShadowActivity.IntentForResult lastStarted;
	private static PrintStream out = System.out;
	/** Each pad's axis values: a joystick event carries them all. */
	private final HashMap<Integer, MotionEvent.PointerCoords> padAxes = new HashMap<Integer, MotionEvent.PointerCoords>();

	@Test
	public void run() throws Exception
	{
		String script = System.getProperty("script");
		start();
		if (script == null)
			return;
		for (String line : Files.readAllLines(Paths.get(script), StandardCharsets.UTF_8))
		{
			line = line.trim();
			if (!line.isEmpty() && !line.startsWith("#"))
				exec(line);
		}
	}

	/** Starts the game activity as the launcher does. */
	public Application start()
	{
		ShadowLog.stream = new PrintStream(new OutputStream()
		{
			@Override
			public void write(int b)
			{
				out.write(b);
			}
		}, true);
		// Background work (AsyncTask) runs at once on the calling thread; its results come with the next idle.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// The Play Store's billing service stand-in answers the billing bind intent.
		Intent billing = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(billing,
				new ComponentName("com.android.vending", BillingService.class.getName()), Robolectric.buildService(BillingService.class, billing).create().get().onBind(billing));
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setComponent(new ComponentName(RuntimeEnvironment.getApplication(), Application.class));
		// extras the game is opened with: -Dlaunch="key=value ..."
		withExtras(launch, split(System.getProperty("launch", "")));
		// a receiver that declares the forwarded referrer action, as a game's tracker would
		ComponentName echo = new ComponentName(RuntimeEnvironment.getApplication(), ReferrerEcho.class);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addReceiverIfNotPresent(echo);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForReceiver(echo, new IntentFilter("com.hg.framework.INSTALL_REFERRER"));
		// Android always has the virtual keyboard (id -1) that plain key events come from.
		inputDevices().addInputDevice(InputDeviceBuilder.newBuilder().setId(KeyCharacterMap.VIRTUAL_KEYBOARD).setName("Virtual")
				.setSources(InputDevice.SOURCE_KEYBOARD).build());
		game = Robolectric.buildActivity(Application.class, launch).setup();
		// Android gives the window focus by itself once the activity resumes. Here focus comes
		// only from this call and from the "focus" and "unfocus" lifecycle steps.
		game.windowFocusChanged(true);
		idle(0);
		return game.get();
	}

	/** Runs one command and answers what it printed (it is printed too). */
	public String exec(String line)
	{
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		PrintStream console = System.out;
		out = new PrintStream(buffer, true);
		System.setOut(out);
		out.println("> " + line);
		try
		{
			List<String> args = split(line);
			command(args.get(0), args.subList(1, args.size()));
			idle(0);
			closeFinishedScreens();
		}
		catch (Throwable t)
		{
			if (t instanceof InvocationTargetException)
				t = t.getCause();
			out.println("! " + t);
		}
		System.setOut(console);
		out = console;
		String printed = buffer.toString();
		out.print(printed);
		return printed;
	}

	private void command(String name, List<String> args) throws Exception
	{
		if (name.equals("call"))
			call(args);
		else if (name.equals("idle"))
			idle(args.isEmpty() ? 0 : Long.parseLong(args.get(0)));
		else if (name.equals("activity"))
			activity(args.get(0));
		else if (name.equals("broadcast"))
		{
			RuntimeEnvironment.getApplication().sendBroadcast(withExtras(new Intent(args.get(0)), args.subList(1, args.size())));
			idle(0);
			out.println("gl view " + (game.get().getGLView().isPaused() ? "paused" : "running"));
		}
		else if (name.equals("key"))
			game.get().dispatchKeyEvent(withDevice(new KeyEvent(args.get(0).equals("down") ? KeyEvent.ACTION_DOWN : KeyEvent.ACTION_UP, Integer.parseInt(args.get(1)))));
		else if (name.equals("pad"))
			pad(args.get(0), args.subList(1, args.size()));
		else if (name.equals("started"))
			started();
		else if (name.equals("open"))
			open();
		else if (name.equals("click"))
			front().findViewById(front().getResources().getIdentifier(args.get(0), "id", front().getPackageName())).performClick();
		else if (name.equals("back"))
			front().onBackPressed();
		else if (name.equals("close"))
			front().finish();
		else if (name.equals("result"))
		{
			Intent data = withExtras(new Intent(), args.subList(2, args.size()));
			// a quests screen answers with the picked quest itself
			if (data.hasExtra(Quests.EXTRA_QUEST))
				data.putExtra(Quests.EXTRA_QUEST, Quests.find(data.getStringExtra(Quests.EXTRA_QUEST)));
			// Android calls onActivityResult only when an activity started for a result finishes.
			// This command hands the game a result directly, with any request code and result
			// code, whether or not such a screen was started or opened.
			shadowOf(game.get()).callOnActivityResult(Integer.parseInt(args.get(0)), Integer.parseInt(args.get(1)), data);
		}
		else if (name.equals("dialog"))
			dialog(args.isEmpty() ? null : args.get(0));
		else if (name.equals("screenshot"))
			screenshot(args.get(0));
		else
			throw new IllegalArgumentException("unknown command " + name);
	}

	public void idle(long ms)
	{
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private void activity(String what)
	{
		if (what.equals("pause")) game.pause();
		else if (what.equals("resume")) game.resume();
		else if (what.equals("stop")) game.stop();
		else if (what.equals("restart")) game.restart();
		else if (what.equals("destroy")) game.destroy();
		else if (what.equals("focus")) game.windowFocusChanged(true);
		else if (what.equals("unfocus")) game.windowFocusChanged(false);
		else throw new IllegalArgumentException("unknown lifecycle step " + what);
		out.println("gl view " + (game.get().getGLView().isPaused() ? "paused" : "running"));
	}

	/** Robolectric's events know no device of their own: give them the one their id names, as Android does. */
	private static <T extends InputEvent> T withDevice(T event)
	{
		((ShadowInputEvent) Shadow.extract(event)).setDevice(InputDevice.getDevice(event.getDeviceId()));
		return event;
	}

	private static ShadowInputManager inputDevices()
	{
		return shadowOf(RuntimeEnvironment.getApplication().getSystemService(android.hardware.input.InputManager.class));
	}

	/**
	 * A gamepad: connect <id> <name> <vendorId hex> <productId hex>, remove <id>,
	 * down|up <id> <keycode> <scancode>, axis <id> <axis> <value>.
	 */
	private void pad(String what, List<String> args)
	{
		int id = Integer.parseInt(args.get(0));
		long now = SystemClock.uptimeMillis();
		if (what.equals("connect") || what.equals("remove"))
		{
			if (what.equals("connect"))
				inputDevices().addInputDevice(InputDeviceBuilder.newBuilder().setId(id).setName(args.get(1)).setVendorId(Integer.parseInt(args.get(2), 16))
						.setProductId(Integer.parseInt(args.get(3), 16)).setSources(InputDevice.SOURCE_GAMEPAD | InputDevice.SOURCE_JOYSTICK).build());
			else
				inputDevices().removeInputDevice(id);
			// Robolectric keeps the device list but tells no listener: do what the system's input service does.
			ReflectionHelpers.callInstanceMethod(InputManagerGlobal.getInstance(), "sendMessageToInputDeviceListenersLocked",
					ClassParameter.from(int.class, what.equals("connect") ? 1 : 2), ClassParameter.from(int.class, id));
		}
		else if (what.equals("down") || what.equals("up"))
			game.get().dispatchKeyEvent(withDevice(new KeyEvent(now, now, what.equals("down") ? KeyEvent.ACTION_DOWN : KeyEvent.ACTION_UP, Integer.parseInt(args.get(1)),
					0, 0, id, Integer.parseInt(args.get(2)), 0, InputDevice.SOURCE_GAMEPAD)));
		else if (what.equals("axis"))
		{
			MotionEvent.PointerProperties pointer = new MotionEvent.PointerProperties();
			pointer.toolType = MotionEvent.TOOL_TYPE_UNKNOWN;
			if (!padAxes.containsKey(id))
				padAxes.put(id, new MotionEvent.PointerCoords());
			MotionEvent.PointerCoords coords = padAxes.get(id);
			coords.setAxisValue(Integer.parseInt(args.get(1)), Float.parseFloat(args.get(2)));
			MotionEvent event = MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 1, new MotionEvent.PointerProperties[] { pointer },
					new MotionEvent.PointerCoords[] { coords }, 0, 0, 1, 1, id, 0, InputDevice.SOURCE_JOYSTICK, 0);
			game.get().dispatchGenericMotionEvent(withDevice(event));
			event.recycle();
		}
		else
			throw new IllegalArgumentException("unknown pad command " + what);
	}

	public Activity front()
	{
		return screens.isEmpty() ? game.get() : screens.get(screens.size() - 1).get();
	}

	private void started()
	{
		ShadowActivity.IntentForResult next = shadowOf(game.get()).peekNextStartedActivityForResult();
		if (next != null)
			lastStarted = next;
		if (lastStarted == null)
		{
			out.println("started nothing");
			return;
		}
		Intent intent = lastStarted.intent;
		out.println("started action=" + intent.getAction() + " component=" + (intent.getComponent() == null ? null : intent.getComponent().getClassName())
				+ " data=" + intent.getDataString() + " extras=" + extras(intent.getExtras()) + " requestCode=" + lastStarted.requestCode);
	}

	private void open() throws ClassNotFoundException
	{
		ShadowActivity.IntentForResult next = shadowOf(game.get()).getNextStartedActivityForResult();
		if (next != null)
			lastStarted = next;
		@SuppressWarnings("unchecked")
		Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(lastStarted.intent.getComponent().getClassName());
		// Unlike Android, opening a screen leaves the game activity resumed: it is not paused or
		// stopped beneath the new screen, and closing the screen later does not resume it either.
		// Only the "activity" command moves the game through its lifecycle.
		screens.add(Robolectric.buildActivity(screen, lastStarted.intent).setup());
		screenCodes.add(lastStarted.requestCode);
		out.println("opened " + screen.getName());
	}

	/** A screen that finished is destroyed, and its result reaches the game when it was asked for. */
	private void closeFinishedScreens()
	{
		while (!screens.isEmpty() && front().isFinishing())
		{
			ActivityController<? extends Activity> screen = screens.remove(screens.size() - 1);
			int requestCode = screenCodes.remove(screenCodes.size() - 1);
			ShadowActivity shadow = shadowOf(screen.get());
			screen.pause().stop().destroy();
			out.println("closed " + screen.get().getClass().getName() + " result=" + shadow.getResultCode());
			if (requestCode >= 0)
				shadowOf(game.get()).callOnActivityResult(requestCode, shadow.getResultCode(), shadow.getResultIntent());
			idle(0);
		}
	}

	private void dialog(String button)
	{
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog == null || !dialog.isShowing())
		{
			out.println("dialog none");
			return;
		}
		if (!(dialog instanceof AlertDialog))
		{
			out.println("dialog " + dialog.getClass().getName());
			return;
		}
		AlertDialog alert = (AlertDialog) dialog;
		int[] which = { AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL };
		String[] names = { "positive", "negative", "neutral" };
		if (button != null)
		{
			for (int i = 0; i < names.length; i++)
				if (names[i].equals(button))
					alert.getButton(which[i]).performClick();
			return;
		}
		out.println("dialog title=" + shadowOf(alert).getTitle() + " message=" + shadowOf(alert).getMessage());
		for (int i = 0; i < names.length; i++)
		{
			TextView view = alert.getButton(which[i]);
			if (view != null && view.getVisibility() == View.VISIBLE)
				out.println("dialog " + names[i] + "=" + view.getText());
		}
	}

	private void screenshot(String file) throws Exception
	{
		Dialog dialog = ShadowDialog.getLatestDialog();
		View view = (dialog != null && dialog.isShowing() ? dialog.getWindow() : front().getWindow()).getDecorView();
		if (view.getWidth() == 0 || view.getHeight() == 0)
		{
			android.util.DisplayMetrics metrics = view.getResources().getDisplayMetrics();
			view.measure(View.MeasureSpec.makeMeasureSpec(metrics.widthPixels, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(metrics.heightPixels, View.MeasureSpec.AT_MOST));
			view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		}
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		FileOutputStream stream = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
		stream.close();
		out.println("screenshot " + file + " " + bitmap.getWidth() + "x" + bitmap.getHeight());
	}

	private void call(List<String> args) throws Exception
	{
		String target = args.get(0);
		int dot = target.lastIndexOf('.');
		Class<?> type = Class.forName(target.substring(0, dot));
		String methodName = target.substring(dot + 1);
		List<String> values = args.subList(1, args.size());
		for (Method method : type.getMethods())
		{
			if (!method.getName().equals(methodName) || method.getParameterCount() != values.size() || !Modifier.isStatic(method.getModifiers())
					|| wholeToFraction(type, method, values))
				continue;
			Class<?>[] types = method.getParameterTypes();
			Object[] converted = new Object[types.length];
			for (int i = 0; i < types.length; i++)
				converted[i] = convert(values.get(i), types[i]);
			Object result = method.invoke(null, converted);
			if (method.getReturnType() != void.class)
				out.println("= " + result);
			return;
		}
		throw new NoSuchMethodException(target + " with " + values.size() + " arguments");
	}

	/** Of two overloads that fit, a whole number goes to the one without float or double there. */
	private static boolean wholeToFraction(Class<?> type, Method method, List<String> values)
	{
		int overloads = 0;
		for (Method other : type.getMethods())
			if (other.getName().equals(method.getName()) && other.getParameterCount() == values.size() && Modifier.isStatic(other.getModifiers()))
				overloads++;
		Class<?>[] types = method.getParameterTypes();
		for (int i = 0; i < types.length && overloads > 1; i++)
			if ((types[i] == float.class || types[i] == double.class) && values.get(i).matches("-?\\d+"))
				return true;
		return false;
	}

	private static Object convert(String token, Class<?> type)
	{
		if (type == String.class) return token.equals("null") ? null : token;
		if (type == int.class) return Integer.parseInt(token);
		if (type == long.class) return Long.parseLong(token);
		if (type == float.class) return Float.parseFloat(token);
		if (type == double.class) return Double.parseDouble(token);
		if (type == boolean.class) return Boolean.parseBoolean(token);
		if (type == String[].class) return token.isEmpty() ? new String[0] : token.split(",", -1);
		if (type == byte[].class) return token.getBytes(StandardCharsets.UTF_8);
		if (type == HashMap.class)
		{
			HashMap<String, String> map = new HashMap<String, String>();
			if (!token.equals("{}"))
				for (String pair : token.split(";(?=[^;=]*=)")) // a ";" not starting a key=value stays in the value
					map.put(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
			return map;
		}
		throw new IllegalArgumentException("cannot pass " + type.getName());
	}

	/** key=value pairs as extras: a value of digits is an int, else a String. */
	private static Intent withExtras(Intent intent, List<String> pairs)
	{
		for (String pair : pairs)
		{
			String key = pair.substring(0, pair.indexOf('='));
			String value = pair.substring(pair.indexOf('=') + 1);
			if (value.matches("-?\\d{1,9}"))
				intent.putExtra(key, Integer.parseInt(value));
			else
				intent.putExtra(key, value);
		}
		return intent;
	}

	private static String extras(Bundle bundle)
	{
		if (bundle == null)
			return "{}";
		StringBuilder text = new StringBuilder("{");
		for (String key : new java.util.TreeSet<String>(bundle.keySet()))
			text.append(text.length() > 1 ? ", " : "").append(key).append('=').append(bundle.get(key));
		return text.append('}').toString();
	}

	public static class ReferrerEcho extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			out.println("referrer " + intent.getAction() + " " + extras(intent.getExtras()));
		}
	}

	/** Splits on spaces; "..." keeps spaces. */
	static List<String> split(String line)
	{
		List<String> tokens = new ArrayList<String>();
		StringBuilder token = new StringBuilder();
		boolean quoted = false, any = false;
		for (char c : line.toCharArray())
		{
			if (c == '"') { quoted = !quoted; any = true; }
			else if (c == ' ' && !quoted)
			{
				if (any) tokens.add(token.toString());
				token.setLength(0);
				any = false;
			}
			else { token.append(c); any = true; }
		}
		if (any) tokens.add(token.toString());
		return tokens;
	}
}
