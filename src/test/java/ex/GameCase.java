package ex;

import com.sun.net.httpserver.HttpServer;

import ex.view.MainViewCocos;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Test base: the app booted as Android starts it, game calls, what the game received (the engine
 * stand-in prints each core_call) and a local HTTP server.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameCase {
	/**
	 * Params are joined with this separator, and the same separator appears between parts of the
	 * core_call lines that tests expect.
	 */
	public static final String SEP = "```WXD&3LEE`";

	PrintStream           stdout;
	ByteArrayOutputStream printed = new ByteArrayOutputStream();
	HttpServer            server;

	@Before public void capture(){
		stdout = System.out;
		System.setOut(new PrintStream(printed, true));
	}

	@After public void release(){
		System.setOut(stdout);
		if(server != null){
			// Stopping with no delay frees the port, so the next test can bind the same fixed port
			// again.
			server.stop(0);
		}
	}

	public static MainViewCocos boot(){
		return Start.boot(null);
	}

	//a game call, then the main looper runs for a while
	public static String call(int op, String... ps){
		String ret = NativeBridge.dispatchCommand(op, String.join(SEP, ps));
		Start.idle(300);
		return ret;
	}

	//runs the main looper until done holds or ms pass
	public static boolean until(BooleanSupplier done, int ms){
		// Checks about every 100 ms, and the result is the last check after the limit, e.g. 4000
		// ms gives at most 40 rounds.
		for(int t=0; t<ms && !done.getAsBoolean(); t+=100){
			Start.idle(100);
		}
		return done.getAsBoolean();
	}

	//the core_calls the game received so far
	public String calls(){
		return printed.toString();
	}

	//serves body with status at path on 127.0.0.1:port (0 = any); returns the URL
	public String serve(int port, String path, int status, byte[] body) throws IOException{
		// Only the first call creates the server, so a later port argument is ignored and later
		// calls only add paths.
		if(server == null){
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
			server.start();
		}
		server.createContext(path, ex -> {
			ex.sendResponseHeaders(status, body.length);
			try(OutputStream os = ex.getResponseBody()){
				os.write(body);
			}
		});
		// With port 0 the system picks a free port, so the URL is built from the bound address.
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}
}
