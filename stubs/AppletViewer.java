/*
 * A stand-in for an applet host, not a real applet viewer: Java 17 has none. It reads a page's
 * applet tag (code, width, height) and its param lines, shows the applet in a Frame of that size,
 * then calls init() and start(). Iconifying the window calls stop(), deiconifying start(), and
 * closing it stop() and destroy() before the program ends.
 *
 * java -cp target/classes stubs/AppletViewer.java LoopApplet.html
 */
import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressWarnings("removal")
public class AppletViewer extends Frame implements AppletStub, AppletContext {

	final Applet applet;
	private final URL page;
	private final Map<String, String> params = new HashMap<>();

	public static void main(String[] args) throws Exception {
		new AppletViewer(new File(args[0]));
	}

	public AppletViewer(File file) throws Exception {
		page = file.getAbsoluteFile().toURI().toURL();
		String html = Files.readString(file.toPath());
		Matcher tag = Pattern.compile("(?is)<applet\\s([^>]*)>").matcher(html);
		if (!tag.find()) {
			throw new IllegalArgumentException("no applet tag in " + file);
		}
		String attributes = tag.group(1);
		Matcher param = Pattern.compile("(?is)<param\\s+name\\s*=\\s*\"?([^\"\\s>]*)\"?\\s+value\\s*=\\s*\"([^\"]*)\"").matcher(html);
		while (param.find()) {
			params.put(param.group(1).toLowerCase(), param.group(2));
		}

		applet = (Applet) Class.forName(attribute(attributes, "code").replaceAll("\\.class$", ""))
				.getDeclaredConstructor().newInstance();
		applet.setStub(this);
		setTitle("Applet Viewer: " + file.getName());
		add(applet);
		addWindowListener(new WindowAdapter() {
			public void windowIconified(WindowEvent e) { applet.stop(); }
			public void windowDeiconified(WindowEvent e) { applet.start(); }
			public void windowClosing(WindowEvent e) {
				applet.stop();
				applet.destroy();
				dispose();
				System.exit(0);
			}
		});
		applet.setPreferredSize(new Dimension(Integer.parseInt(attribute(attributes, "width")),
				Integer.parseInt(attribute(attributes, "height"))));
		pack();
		// shown first, since the applet may create images in init(), which needs a displayable component
		setVisible(true);
		applet.init();
		validate();
		applet.start();
	}

	private static String attribute(String attributes, String name) {
		Matcher m = Pattern.compile("(?i)\\b" + name + "\\s*=\\s*\"?([^\"\\s>]+)").matcher(attributes);
		if (!m.find()) {
			throw new IllegalArgumentException("the applet tag has no " + name);
		}
		return m.group(1);
	}

	// AppletStub

	public boolean isActive() { return isDisplayable(); }

	public URL getDocumentBase() { return page; }

	public URL getCodeBase() {
		try {
			return new URL(page, ".");
		} catch (Exception e) {
			return page;
		}
	}

	public String getParameter(String name) { return params.get(name.toLowerCase()); }

	public AppletContext getAppletContext() { return this; }

	/**
	 * Ignored in this stub; a real applet viewer resizes its window to the asked size.
	 */
	public void appletResize(int width, int height) { }

	// AppletContext

	public Image getImage(URL url) { return Toolkit.getDefaultToolkit().getImage(url); }

	public void showStatus(String status) { System.out.println("status: " + status); }

	/**
	 * Always null in this stub, where a real host gives a clip for the URL.
	 */
	public AudioClip getAudioClip(URL url) { return null; }

	public Applet getApplet(String name) { return null; }

	public Enumeration<Applet> getApplets() { return Collections.enumeration(Collections.singleton(applet)); }

	public void showDocument(URL url) { }

	public void showDocument(URL url, String target) { }

	public void setStream(String key, InputStream stream) { }

	public InputStream getStream(String key) { return null; }

	public Iterator<String> getStreamKeys() { return Collections.emptyIterator(); }
}
