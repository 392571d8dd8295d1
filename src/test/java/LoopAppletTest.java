import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.fail;

import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.Label;
import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Runs the applet in the stand-in viewer, on a page of the test's own. Its folder "slide show/" holds
 * a.gif, red 200x100, and b.jpg, blue 500x600 with a green 100x100 top-left corner, for a 400x450
 * area; its captions.txt gives a.gif a caption and b.jpg a line without a tab.
 */
public class LoopAppletTest {

	/**
	 * Frame time in ms, passed as sleeptime; the waits below count in it, so half a frame can see
	 * only one picture.
	 */
	private static final int SLEEP = 150;

	private AppletViewer viewer;
	private char first, second;

	@Before
	public void open() throws Exception {
		viewer = open("slide show");
		// Half a frame after start, only the first picture drawn can be showing.
		first = only(SLEEP / 2);
		second = first == 'a' ? 'b' : 'a';
	}

	private static AppletViewer open(String subdir) throws Exception {
		File page = File.createTempFile("page", ".html");
		page.deleteOnExit();
		Files.writeString(page.toPath(), "<applet code=LoopApplet width=400 height=500>\n"
				+ "<param name=\"sleeptime\" value=\"" + SLEEP + "\">\n<param name=\"subdir\" value=\"" + subdir + "\">\n"
				+ "<param name=\"appwidth\" value=\"400\">\n<param name=\"appheight\" value=\"450\">\n"
				+ "<param name=\"captions\" value=\"captions.txt\">\n</applet>\n");
		return new AppletViewer(page);
	}

	@After
	public void close() {
		viewer.applet.stop();
		viewer.dispose();
	}

	@Test
	public void slideshowDrawsTheFirstPictureThenTheNextAndLoops() {
		assertNotEquals("the first picture, in its place", '?', first);
		waitFor(second, null);
		waitFor(first, null);
	}

	@Test
	public void aFolderWithoutPicturesStartsAndStopsEmpty() throws Exception {
		// Passes if opening and stopping with no pictures throw nothing.
		AppletViewer empty = open("nopictures");
		empty.applet.stop();
		empty.dispose();
	}

	@Test
	public void captionsFollowThePictures() {
		waitFor('a', "Red box");
		// The line without a tab must leave the caption empty.
		waitFor('b', "");
	}

	@Test
	public void stopHoldsThePictureAndStartDrawsTheFirstAgain() {
		waitFor(second, null);
		viewer.applet.stop();
		// Once stopped, the picture must not change for five frames.
		assertEquals(second, only(5 * SLEEP));
		viewer.applet.start();
		assertEquals(first, only(SLEEP / 2));
		waitFor(second, null);
	}

	@Test
	public void playStopPausesAndResumes() {
		Button playStop = find(viewer.applet, Button.class);
		playStop.dispatchEvent(new ActionEvent(playStop, ActionEvent.ACTION_PERFORMED, playStop.getLabel()));
		// The first press pauses; after the second the show must move on.
		char shown = only(5 * SLEEP);
		playStop.dispatchEvent(new ActionEvent(playStop, ActionEvent.ACTION_PERFORMED, playStop.getLabel()));
		waitFor(shown == 'a' ? 'b' : 'a', null);
	}

	/**
	 * Which picture paint() shows, 'a' or 'b', when it stands in its place on white: a.gif centred,
	 * b.jpg from the top left. Anything else is '?'.
	 */
	private char picture() {
		BufferedImage shot = new BufferedImage(400, 450, BufferedImage.TYPE_INT_RGB);
		viewer.applet.paint(shot.getGraphics());
		// a.gif, 200x100 centred in 400x450, spans x 100 to 299 and y 175 to 274: its corners must
		// be red and the points just outside them white.
		String a = "" + colour(shot, 100, 175) + colour(shot, 299, 274) + colour(shot, 99, 174) + colour(shot, 300, 275);
		// b.jpg covers the whole area from the top left; (50,50) lies in its green corner.
		String b = "" + colour(shot, 50, 50) + colour(shot, 200, 225) + colour(shot, 399, 449);
		return a.equals("rrww") ? 'a' : b.equals("gbb") ? 'b' : '?';
	}

	private static char colour(BufferedImage shot, int x, int y) {
		int rgb = shot.getRGB(x, y), r = rgb >> 16 & 255, g = rgb >> 8 & 255, b = rgb & 255;
		// White is tested first, since white also passes r > 200.
		return r > 200 && g > 200 && b > 200 ? 'w' : r > 200 ? 'r' : g > 200 ? 'g' : b > 200 ? 'b' : '?';
	}

	private void waitFor(char want, String caption) {
		Label label = find(viewer.applet, Label.class);
		long deadline = System.currentTimeMillis() + 5000;
		// A null caption accepts any label text.
		while (picture() != want || caption != null && !caption.equals(label.getText())) {
			if (System.currentTimeMillis() > deadline) {
				fail("waited for " + want + " captioned " + caption + ", shown " + picture() + " " + label.getText());
			}
			pause(10);
		}
		// lets the thread finish the frame and sleep: Thread.stop() in the middle of a repaint can
		// leave AWT's event queue stuck
		pause(SLEEP / 3);
	}

	/** The one picture shown for the next ms, passing over the moments between two frames. */
	private char only(int ms) {
		char shown = '?';
		for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; pause(5)) {
			char now = picture();
			// '?' moments between two frames are skipped; two different known pictures fail.
			if (now != '?' && shown != '?' && now != shown) {
				fail("shown " + shown + " then " + now + " within " + ms + " ms");
			}
			shown = now == '?' ? shown : now;
		}
		// Stays '?' if no known picture showed in the whole time.
		return shown;
	}

	private static void pause(int ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}

	private static <T> T find(Container in, Class<T> type) {
		for (Component c : in.getComponents()) {
			// Depth first: the first match in component order wins, and null comes back if none.
			T found = type.isInstance(c) ? type.cast(c) : c instanceof Container ? find((Container) c, type) : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
