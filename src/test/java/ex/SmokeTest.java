package ex;

import static org.junit.Assert.*;

import org.junit.Test;

public class SmokeTest extends GameCase {
	@Test public void boots(){
		assertNotNull(boot());
		assertEquals("test success:hi", call(3, "hi"));
		call(1105, "echo hi");
		Start.idle(1000);
		assertTrue(calls(), calls().contains("NativeOnRunCmd"));
	}
}
