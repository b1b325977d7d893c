// Starts the app in Robolectric as Android would, then plays the engine's part: it reads game calls
// from standard input (op, a tab, the param) and prints each return; the engine stand-in prints each
// core_call.
package ex;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import ex.view.BootView;
import ex.view.MainViewCocos;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

public class Start {
	public static void main(String[] args){
		Result result = JUnitCore.runClasses(Run.class);
		for(Failure f : result.getFailures()){
			System.out.println(f.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	//BootView until it starts MainViewCocos (null if it stops before); out gets the boot texts
	public static MainViewCocos boot(PrintStream out){
		BootView view  = Robolectric.buildActivity(BootView.class).setup().get();
		String   shown = "";
		// 600 rounds of 100 ms allow up to 60 s of boot.
		for(int ii=0; ii<600 && !view.isFinishing(); ii++){
			String now = view._textLogo.getText() + " | " + view._textStep.getText() + " | " + view._textPrompt.getText() + " | " + view._textError.getText();
			// Boot texts are printed only when one of them changes.
			if(out != null && !now.equals(shown)){
				out.println("boot\t" + (shown = now));
			}
			idle(100);
		}
		if(!view.isFinishing()){
			return null;
		}
		return Robolectric.buildActivity(MainViewCocos.class, shadowOf(view).getNextStartedActivity()).setup().get();
	}

	//runs the main looper for ms, in step with real time for the app's threads
	public static void idle(int ms){
		// Runs in 50 ms steps, so ms rounds up: 30 gives one step and 120 gives three (150 ms).
		for(int ii=0; ii<ms; ii+=50){
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			try{
				// Real sleep lets the app's background threads keep pace with the advanced looper
				// clock.
				Thread.sleep(50);
			} catch(InterruptedException e){
				return;
			}
		}
	}

	@RunWith(RobolectricTestRunner.class)
	public static class Run {
		@Test public void run() throws Exception{
			if(boot(System.out) == null){
				return;
			}
			System.out.println("MainViewCocos started");
			BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
			for(String line = in.readLine(); line != null; line = in.readLine()){
				// A limit of 2 keeps tabs inside the param; a line with no tab gives an empty
				// param, and an op that is not a number ends the run with an exception.
				String[] call = line.split("\t", 2);
				System.out.println("return\t" + NativeBridge.dispatchCommand(Integer.parseInt(call[0].trim()), (call.length > 1) ? call[1] : ""));
				idle(500);
			}
		}
	}
}
