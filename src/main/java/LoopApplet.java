import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Label;
import java.awt.MediaTracker;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.util.Hashtable;

/** 
<HTML>
<applet code=LoopApplet width=400 height=500>
<param name="imagename" value="man">
<param name="sleeptime" value="3000">
<param name="subdir" value="images">
<param name="appwidth" value="400">
<param name="appheight" value="450">
<param name="captions" value="captions.txt">
</applet>
</HTML>
*/

public class LoopApplet extends Applet
		implements Runnable, ActionListener {

 	private int sleepTime,
		xpos=0, ypos=0;
	private String imageName;

	private Image images[];
	private int totalImages;

	private int currentImage=0;

	// this is for drawing on
	private Graphics2D gContext;

	private Image buffer;
	private MediaTracker imageTracker;

	// operation variables
	private Thread animate;

	// local var. for caching width and height
	private int width, height;	

	private int appwidth;
	private int appheight;

	private String thesubdir, captions;

	private ClassLoader cl;

	private Label caption;

	private String[] thefiles;
	private String[] prethefiles;

  	// this is where the captions file is located
	private URL captionsFile;
	private Hashtable ht;

    private URLConnection conn = null;
    private BufferedReader data = null;

	public void init() {
		// process any HTML parameters
		processHTMLParameters();

		// to read in the file list from a non-zipped directory
		cl = this.getClass().getClassLoader(); // create a classloader object

		// Use classloader to get the *directory* located anyplace the class is referenced

		// then use File class to get the list of files in that directory
		File dir = new File(URI.create(cl.getResource(thesubdir + "/").toString()));


		// hashtable for storing the caption list
		ht = new Hashtable();

		if (captions != null) {
			// get the captions file
			captionsFile = cl.getResource(thesubdir + "/" + captions);
			if (captionsFile != null) {
                readCaptions();
			} 
		}

		prethefiles = dir.list();

		int numimgs = 0;
		for (int i = 0; i < prethefiles.length; i++) {
			// probably not a bad idea to check for the extension before an obvious picture
			String ext = prethefiles[i].substring(prethefiles[i].length() - 3);
			if (ext.equals("jpg") || ext.equals("gif")) {
				numimgs++;	
			}
		}

		// Sized by the first pass, so both loops must keep the same extension test or thefiles
		// will have unfilled or overflowing slots.
		thefiles = new String[numimgs];

		int j = 0;
		for (int i = 0; i < prethefiles.length; i++) {
			// probably not a bad idea to check for the extension before an obvious picture
			String ext = prethefiles[i].substring(prethefiles[i].length() - 3);
			if (ext.equals("jpg") || ext.equals("gif")) {
				thefiles[j] =  prethefiles[i];
				j = j + 1;
			}
		}

		totalImages = thefiles.length;

		if ( totalImages == 0 ) {
			showStatus("Invalid parameters");
			destroy();
			return;
		}

		images = new Image[thefiles.length];
		imageTracker = new MediaTracker(this);

        for (int i=0; i < images.length; i++) {
       		images[i] = getImage(cl.getResource(thesubdir + "/" + thefiles[i]));
        	// Each image's tracker ID is its index, which run() relies on when it calls
        	// checkID(currentImage).
        	imageTracker.addImage(images[i],i);
        }

  		// make sure the first image is loaded
  		try {
  		  // Waits only for image 0, because start() draws it straight away; later images are
  		  // checked in run().
  		  imageTracker.waitForID(0);
  		} catch (InterruptedException ie) { };
		 
		// set buffer
		buffer = createImage(appwidth, appheight);
        // Everything is drawn into this off-screen buffer, and paint() copies it in one step.
        gContext = (Graphics2D) buffer.getGraphics();
        gContext.setColor(Color.white);
        // Leaves the fill colour white, so the fillRect in run() erases the previous frame to
        // white.
        gContext.fillRect(0, 0, appwidth, appheight);
        setLayout(new BorderLayout());
        caption = new Label("",Label.CENTER);
        caption.setBackground(Color.WHITE);
        caption.setFont(new Font("Serif", Font.ITALIC, 14));
        // the strip below the picture area holds the caption and the play/stop toggle
        Panel controls = new Panel(new BorderLayout());
        controls.add(caption, BorderLayout.CENTER);
        Button playStop = new Button("Play/Stop");
        playStop.addActionListener(this);
        controls.add(playStop, BorderLayout.EAST);
        add(controls, BorderLayout.SOUTH);
	
		System.out.println(images[0]);
	}


	public void run() {
		while (true) {

			// Shows the next frame only once its image has fully loaded, so the buffer never holds
			// a partial frame. Otherwise the frame is skipped and checked again after the sleep;
			// passing true also starts loading it.
			if (imageTracker.checkID(currentImage, true)) {
				// old image erase, update frame and repaint
				gContext.fillRect(0, 0, appwidth, appheight);

				// get local width and height
				width = images[currentImage].getWidth(this);
		    	height= images[currentImage].getHeight(this);                       		
		    
		    	if (width < appwidth) {
			   		// Centres a smaller image horizontally. Example: appwidth 400 and image width
			   		// 300 give xpos 50.
			   		xpos = (appwidth - width) / 2;
				} else {
					xpos = 0;
				}

		    	// An image taller than the applet is drawn from the top and clipped.
		    	if (height < appheight) {
		       		ypos = (appheight - height) / 2;
				} else {
					ypos = 0;
				}

           		gContext.drawImage(images[currentImage], xpos, ypos, this);
				repaint();

				// Captions are keyed by the bare file name as listed in the directory.
				if (ht.get(thefiles[currentImage]) != null) { 
					caption.setText(ht.get(thefiles[currentImage]).toString());
				} else {
					caption.setText("");
				}

           		currentImage++;
				// Wraps the index back to 0 after the last file, looping forever. Example: with 5
				// images, index 4 becomes 5, then 0.
				currentImage %= totalImages; 
			}

			// sleep 
        	try { 
            	Thread.sleep(sleepTime);
        	} catch(InterruptedException e) {
				showStatus(e.toString());
        	}
		     	
			repaint();
		}
	}

    public void start() {
		if ( totalImages == 0 ) {
			return;
		}

		// set first frame proper width and height  local var. for caching width and height
		width = images[0].getWidth(this);
		height= images[0].getHeight(this);

		// make sure positions are set to account for dimension of first image
		if (width < appwidth) {	
			xpos = (appwidth-width)/2;
		} else {
			xpos = 0;
		} 

		if (height < appheight) {
			ypos = (appheight-height)/2;
		} else {
			ypos = 0;
		}
			
		// draw first image
		gContext.drawImage(images[0], xpos, ypos,this);
	       
		// the thread draws the first image again at once, clearing the last frame, and the next one
		// after sleepTime
		currentImage = 0;
		
		// set first caption
		if (ht.get(thefiles[0]) != null) { 
			caption.setText(ht.get(thefiles[0]).toString());
		} else {
			caption.setText("");
		}

	    // Creates the thread only if none is running, so repeated start() calls never start a
	    // second animation.
	    if (animate == null) {
		    animate = new Thread(this);
		    animate.start();
	    }
    }


	public void stop () {
		if (animate!=null) {
			animate.stop();
			animate=null;
		}
	}

    public void paint(Graphics g) {
		g.drawImage(buffer, 0, 0, this);
    }

	/**
	 * Skips the default clearing before paint() so each frame is copied over the old one without
	 * flicker.
	 */
	public void update(Graphics g) { paint(g); }

 	public void actionPerformed(ActionEvent e) {
		// for toggling play or stop status

        if (animate!=null) {
            animate.stop();
            animate=null;
	         
        } else {
          	   animate = new Thread(this);
          	   animate.start();
        }
	}

	public void processHTMLParameters() {
		// stores the HTML parameters

        // get sleeptime
        String param;
        param = getParameter("sleeptime");
        if (param == null) {
            sleepTime = 5000;
		} else {
            // A missing sleeptime defaults to 5000 ms; a value that is not a number throws
            // NumberFormatException.
            sleepTime = Integer.parseInt(param);
		} 

		// get image name
		imageName = getParameter("imagename");

		// getappwidth
		appwidth = Integer.parseInt(getParameter("appwidth"));
		appheight = Integer.parseInt(getParameter("appheight"));
		thesubdir = getParameter("subdir");
		captions = getParameter("captions");

	}	
	public void readCaptions() {

        String line = null;
        String[] parts;

    	try {

			// read captionsFile: one "filename<TAB>caption" entry per line

	      	conn = captionsFile.openConnection();
	      	conn.connect();
	      	data = new BufferedReader(new InputStreamReader(new BufferedInputStream(conn.getInputStream())));

	      	while((line = data.readLine()) != null) {
	            parts = line.split("\\t"); 
	            if (parts.length >= 2) {
	                // Only the text before the second tab becomes the caption, and a repeated
	                // filename keeps its last caption. Lines without a tab are ignored.
	                ht.put(parts[0], parts[1]);
	            }
	         }
	         data.close();

	    } catch (IOException e) {
	        System.out.println("IO Error:" + e.getMessage());
	    }

	}	
}
