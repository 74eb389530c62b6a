/*
 * Runs a music visualizer scene in a browser applet on the WildTangent WebDriver. begin builds the
 * stage, camera, lights, audio visualizer and scene objects, then registers this applet for
 * render, keyboard, mouse and exception callbacks. Each render callback turns the frame interval
 * into a time step and calls rEvent. rEvent smooths the spectrum into audioBins, sums it into
 * volume and updates the sky, water, camera, dancer, sign and splash in that order. The inner
 * classes share the outer fields: camPos, camFov, viewpoint and viewGroup for the view, and
 * audioBins and volume for the audio. When superCam exists it drives the view from campos.dat;
 * without it the mouse flies a free camera and the space bar prints its settings.
 */
import java.applet.Applet;

import netscape.javascript.JSObject;

import wildtangent.webdriver.WT;
import wildtangent.webdriver.WTActor;
import wildtangent.webdriver.WTBitmap;
import wildtangent.webdriver.WTCamera;
import wildtangent.webdriver.WTContainer;
import wildtangent.webdriver.WTDrop;
import wildtangent.webdriver.WTEvent;
import wildtangent.webdriver.WTEventCallback;
import wildtangent.webdriver.WTGroup;
import wildtangent.webdriver.WTLight;
import wildtangent.webdriver.WTModel;
import wildtangent.webdriver.WTObject;
import wildtangent.webdriver.WTStage;
import wildtangent.webdriver.WTVisualizer;
import wildtangent.webdriver.wt3dLib;

/**
 * begin receives the plugin object and must run before any callback, because the callbacks use the
 * objects it creates.
 */
public class Main extends Applet implements WTEventCallback 
{
	static final String version = "0.7";

	static final boolean DEBUG = false;
	/**
	 * Engine handle set in begin; end shuts it down and sets it to null.
	 */
	WT scene;
	WTStage mainStage;
	WTCamera viewpoint;
	WTGroup viewGroup;
	/**
	 * Spectrum source created with SPEC_BINS bins and read once per frame in rEvent.
	 */
	WTVisualizer vis;
	static Main main;
	/**
	 * SuperSign averages bins 0 to 11 and SuperSky reads up to bin 8 with two planes, so this must
	 * stay at least 12; SuperWater also derives its ring count from it.
	 */
	int SPEC_BINS = 20;
	/**
	 * Smoothed spectrum, rewritten each frame by rEvent and read by every animated object; a
	 * steady raw reading of 64 settles at 1.0.
	 */
	float[] audioBins = new float[SPEC_BINS];
	/**
	 * Sum of the smoothed bins; above 1.0 it makes the dancer dance and the sky scroll faster.
	 */
	float volume;									// Sound volume
	WTDrop fxDrop;
	Settings settings;
	String textToDisplay;
	/**
	 * Set from init status 2. When true, render options change, the sky uses one plane, the FX
	 * drop is halved, the splash is not created and the resolution keys do nothing.
	 */
	boolean software;
	WTLight light1, light2, light3, light4;
	int width,height;
	SuperSky sky;	// Textured patch
	SuperWater water;	// Textured patch
	SuperBj bj;	// Animated actor
	SuperSign sign;	// Animated actor with nice new color
	/**
	 * When non-null it owns the view, and the mouse only zooms and works the splash.
	 */
	SuperCamera superCam;	
	SuperSplash splash;	

	/**
	 * Shared camera state: the mouse handler edits it in free mode, SuperCamera overwrites it on
	 * each switch, and the sky and water read it every frame.
	 */
	WTVector camPos = new WTVector(0,8,-32);	// Current camera vectors 
	WTVector camOrientation = new WTVector(0,0,1);// Camera current info
	WTVector camLeft = new WTVector(-1,0,0);
	WTVector camUp = new WTVector(0,1,0);
	WTMatrix camMatrix = new WTMatrix();
	float camFov;
	/**
	 * Previous mouse position, kept so that drags move by the change since the last event.
	 */
	int lastx;
	int lasty;
	/**
	 * Accumulated yaw and pitch in degrees for the free camera; pitch is held within -90..90.
	 */
	float camxrot;
	float camyrot;
	/**
	 * Counter printed with each space-bar dump so the entries get distinct names.
	 */
	int camnum = 0;
	
	/**
	 * Set by the first exception in a render callback; after that onRenderEvent returns at once
	 * and the scene stops animating.
	 */
	boolean exception = false;

	static final int STATE_MOVING = 0;
	static final int STATE_WAITING = 1;

	public void onExceptionEvent(WTEvent we) 
	{
	}

	/**
	 * Builds the scene in a fixed order: capability checks, settings, stage and camera, fog and
	 * callbacks, visualizer and lights, then the scene objects. The two failing checks return
	 * before any callback is registered. Any later exception is printed and leaves the remaining
	 * fields null.
	 */
	public void begin(WTObject plugin)
	{
		try
		{
			scene = wt3dLib.getWT(plugin);
			scene.outDebugString("BJDancer version "+version+" started");
			main = this;
			
			// Check for directx 5.0
			if (scene.getInitStatus(0))
			{
				alert("An older version of Direct X was found, you will need to upgrade to DirectX 5.0 or higher");
				return;
			}
			
			// Check for color depth
			if (scene.getInitStatus(1))
			{
				alert("You are at an unsupported color depth, please change your color depth to 16-bit color and try again");
				return;
			}
			
			software = scene.getInitStatus(2);
			// Since we are running in software, we must do other things to make it look decent
			if (software)
			{
				scene.setRenderOption(0, 0); // MipMapping is way too slow
				scene.setRenderOption(6, 1); // Increases quality
			}

			// Load settings
			settings = new Settings(scene);
			// Settings are read before the first-visit check below and saved in end, so the flag
			// set below reaches saveSettings.
			settings.loadSettings();
		
            // Warn about bad color depth, but only the first time the player comes to this site
			String temp = settings.getSetting("had32bitwarn", "no");

			// Either status 7 or status 8 triggers the warning, but only while the stored flag is
			// still "no"; setting it to "yes" stops it from showing again once settings are saved.
			if ((scene.getInitStatus(8)) || (scene.getInitStatus(7)))
				if (temp.equals("no"))
				{
				     alert("You will need to change your display to 16-bit color if you are having preformance or compatibility problems");				     
				     settings.setSetting("had32bitwarn", "yes");					
				}

            mainStage = scene.createStage();

            // The camera sits inside viewGroup, so moving or turning the group moves the view; the
            // camera code works on viewGroup, except for field of view and view rect.
            viewpoint=mainStage.createCamera();
            
            viewGroup = scene.createGroup();
            viewGroup.addObject(viewpoint);
            mainStage.addObject(viewGroup);
            
             viewpoint.setClipping(300, 1);
			
			scene.designedForVersion("2.0.4.1");	
			scene.outDebugString("Virtual BJ version " + version);	
			
			//set the background color for the main stage
			mainStage.setBGColor(255,255,255);
			
			// Set up fog
			mainStage.setFogEnabled(true);
			mainStage.setFogColor(255,255,255);
			// Fog fades into the white background between 130 and 200 units, which hides the far
			// water rings placed from 230 units out.
			mainStage.setFogEndDistance(200);
			mainStage.setFogStartDistance(130);
			// Set event handlers
			scene.setOnRenderEvent(this);
			scene.setOnKeyboardEvent(this);
			scene.setOnMouseEvent(this);
			scene.setOnExceptionEvent(this);
			
			scene.setNotifyExceptionEvent(true);
			scene.setNotifyKeyboardEvent(true);
			scene.setNotifyMouseEvent(1);
			scene.setNotifyRenderEvent(true);

			// Setup 3D perspective
			camFov = 50;
			viewpoint.setFieldOfView(camFov);

			// Player name handed to the visualizer; the AudioPlayer applet parameter overrides
			// this default when present.
			String player="winamp";
			
			// GET THE AUDIO PLAYER FROM THE PARAM TAG
			String AudioPlayerName = getParameter("AudioPlayer");

			if(AudioPlayerName!=null)
				player=AudioPlayerName;

			vis = scene.createAudioVisualizer("audio", player, SPEC_BINS, 0);
			
			// Four lights: SuperSky recolors light1 to light3 every frame, and the free camera
			// moves light4 along with it.
			light1 = scene.createLight(1);
			mainStage.addObject(light1);
			light1.setPosition(9.160408f,17.537676f,2.7316935f);
			light1.setColor(150,150,200);
			light2 = scene.createLight(1);
			mainStage.addObject(light2);
			light2.setPosition(-15.163562f,11.53868f,-4.4015393f);
			light2.setColor(255,255,255);
			light3 = scene.createLight(1);
			mainStage.addObject(light3);
			light3.setPosition(14.055015f,4.1546526f,-15.705259f);
			light3.setColor(100,100,150);
			light4 = scene.createLight(1);
			mainStage.addObject(light4);
			light4.setPosition(1.6217806f,22.469599f,-4.908317f);
			light4.setColor(128,128,128);
			
			// All this should be setup, so let's make some objects
			sky = new SuperSky(software?1:2, 70, software?3:4, 0.04f, 20, 20, -40.0f);
			// The water gets SPEC_BINS+2 rings of 24 points spaced 2 units apart; the two extra
			// rings form the far edge.
			water = new SuperWater(2,SPEC_BINS+2,24);
			
			// Allow this all to be layed out in webdriver.. will bog down...
			scene.start();
			
			// These are built after scene.start(); only SuperSplash is skipped in software mode,
			// and each object polls its own loading in update.
			bj = new SuperBj();	
			superCam = new SuperCamera();
			sign = new SuperSign();
			
			if (!software)
				splash = new SuperSplash();
			
			// Create the FX
			WTBitmap bmap = scene.createBitmap("bj_fx.wjp");
			// Waits in 100 ms steps until the FX image is loaded, because its size is needed for
			// the blank bitmap below.
			while (!bmap.isLoaded())
				scene.sleep(100);
			
			// A plain white bitmap of the same size takes the loaded image as its opacity mask, so
			// only the image's mask shapes the overlay.
			WTBitmap fxBitmap = scene.createBlankBitmap(bmap.getWidth(),bmap.getHeight());
			fxBitmap.setColor(255,255,255);
			fxBitmap.setTextureOpacityMask(bmap);
			
			// The drop is attached to the camera; rEvent moves it to the bottom-right corner
			// whenever the view size changes.
			fxDrop = viewpoint.addDrop(fxBitmap, true);
			fxDrop.make3d();
			if (software)
				fxDrop.setSize(bmap.getWidth()/2,bmap.getHeight()/2);
			
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	public void end()		// Called when web gets away from plugin
	{
		// settings is null when begin stopped before creating it.
		if (settings != null)
		{   
		   settings.saveSettings();
		} 

		// scene is cleared afterward, so no method here may run once end has.
		scene.shutdown();
		scene=null;          // should not use again
	}

	/**
	 * Handles key presses only: events with key state 0 are dropped, and key codes are compared as
	 * plain integers.
	 */
	public void onKeyboardEvent(WTEvent event)
	{
		int key = event.getKey();
		if (event.getKeyState() == 0)
			return;
			
		switch (key)
		{
  			case 32:        // Space bar 
  				// Display current camera position
  				if (superCam == null)
  				{
	  				// Prints the free camera as a block using the names fX, fY, fZ, posX, posY,
	  				// posZ and fov, the same keys SuperCamera reads for each entry of campos.dat.
	  				System.out.println("CamPos" + camnum++);
	  				System.out.print("{\n\tfX = "+camOrientation.X+"; fY = "+camOrientation.Y+"; fZ = "+camOrientation.Z+";\n");
					System.out.print("\tposX = "+camPos.X+"; posY = "+camPos.Y+"; posZ = "+camPos.Z+";\n");
					System.out.println("\tfov = "+camFov+";\n}\n");
				}
				// Space also picks new random bikini colors, whether or not the camera dump ran.
				if (bj != null)
				{
					bj.randomizeColors();
				}
				break;
  			case 72:        // H
  			{
  				// splash is null in software mode, so H does nothing there.
  				if (splash != null)
  		  			splash.show();
  		  		break;
  			}
  			case 70:        // F
			case 49:        // 1
			{
				if (!software)
				{
		                // Returns early when status 5 holds and the size last seen by rEvent
		                // already matches; otherwise the old mode is restored before the new one
		                // is set. Keys 2 and 3 follow the same pattern.
		                if( scene.getInitStatus(5) && width==640 && height==480 )
		                    return;

		                scene.restoreResolution();
		                scene.setResolution(640,480);    // 640x480 mode
		            }	
 		        } 		        
				break;
			case 50:        // 2
			{
				if (!software)
				{
		            if ( scene.getInitStatus(5) && width==800 && height==600 )
		                return;

    				scene.restoreResolution();
					scene.setResolution(800,600);    // 800x600 mode
				}	
			}
 		 
		        break;
			
			case 51:        // 3
			{
				if (!software)
		        {
		                if ( scene.getInitStatus(5) && width==1024 && height==768 )
		                    return;

	                    scene.restoreResolution();
		                scene.setResolution(1024,768);    // 1024x768 mode
				}	
        		        break;
	        }
				
  			// Enter makes SuperCamera switch views on its next update.
  			case 13: 	// enter 
  				if (superCam != null)
  					superCam.switchCamera();
  				break;

  		}
	}
	
	/**
	 * Queries status 2 again on every call instead of returning the software field set in begin.
	 */
	public boolean isSoftware()
	{
		return scene.getInitStatus(2);
	}

	/**
	 * Converts the interval in ms into a step measured in 30 fps frames, clamped to 0.2..3. For
	 * example, 50 ms gives 50/33.3 = 1.5, and 200 ms is cut to 3. All update methods scale their
	 * motion by this step.
	 */
	public void onRenderEvent(WTEvent we)
	{
		try
		{
			if (exception)
				return;
			float time = we.getInterval()/(1000.0f/30.0f);
			if (time < 0.2f)
				time = 0.2f;
			if (time > 3)
				time = 3;
			rEvent(time);
		}
		catch (Exception e)
		{
			// The flag is set first, so a failure that repeats every frame prints only once.
			exception = true;
			e.printStackTrace();
		}
		
	}

	/**
	 * Button state is read as a bit mask. In free mode, bit 1 alone moves the camera forward and
	 * sideways, bits 1 and 2 together pan it sideways and up, bit 2 alone rotates it, and the
	 * remaining case changes the field of view. With superCam, bit 1 zooms and clicks the splash,
	 * and bit 2 shows it.
	 */
	public void onMouseEvent(WTEvent event)
	{
		int x = event.getX();
		int y = event.getY();
		if (superCam == null)
		{
			if ((event.getButtonState() & 1) != 0)
			{
				if ((event.getButtonState() & 2) != 0)
				{
					// camLeft is the view direction crossed with up, normalized; each pixel of
					// drag moves 0.3 units against the mouse, so a 10 pixel move right shifts the
					// camera by -3 along camLeft.
					camLeft.__makeCrossProduct(camOrientation,camUp);
					camLeft.normalize();
					camPos.__addScaled(camLeft,-(x-lastx) * 0.3f);
					camPos.__addScaled(camUp,-(y-lasty) * 0.3f);
				}
				else
				{
					camLeft.__makeCrossProduct(camOrientation,camUp);
					camLeft.normalize();
					camPos.__addScaled(camLeft,-(x-lastx) * 0.3f);
					camPos.__addScaled(camOrientation,-(y-lasty) * 0.3f);
				
				}

				// Moves the group that holds the camera, and light4 with it.
				viewGroup.setPosition(camPos.X,camPos.Y,camPos.Z);
				light4.setPosition(camPos.X,camPos.Y,camPos.Z);
			}
			else if ((event.getButtonState() & 2) != 0)
			{				
				// 0.2 degrees per pixel, so a 50 pixel drag turns the view 10 degrees.
				camxrot += (x-lastx)*0.20f;
				camyrot += (y-lasty)*0.20f;
				if (camyrot > 90) 
					camyrot = 90;
				if (camyrot < -90)
					camyrot = -90;
					
				// Starts from a fixed absolute orientation and applies the accumulated yaw, then
				// the pitch, so each event sets the full rotation from camxrot and camyrot.
				viewGroup.setAbsoluteOrientation(0,1,0,0);
				viewGroup.setRotation(0,1,0,camxrot);
				viewGroup.setRotation(1,0,0,camyrot);
				// Read back so that later drags move along the new view direction.
				camOrientation.copy(viewGroup.getAbsoluteOrientationVector());				
			}
			else if ((event.getButtonState() & 5) != 0)
			{
				// 0.1 degree per pixel of vertical drag, with no limit in free mode.
				camFov += (y-lasty)*0.10f;
				viewpoint.setFieldOfView(camFov);
			}
		}
		else
		{
			if ((event.getButtonState() & 1) != 0)
			{
				// Clamped to 3..60 degrees; a 100 pixel drag changes it by 10.
				camFov += (y-lasty)*0.10f;
				if (camFov > 60)
					camFov = 60;
				if (camFov < 3)
						camFov = 3;
				viewpoint.setFieldOfView(camFov);	
				if (splash != null)
					splash.click(x,y);
			}
				
			if ((event.getButtonState() & 2) != 0)		
			{
				if (splash != null)
					splash.show();
			}

		}
		// Stored on every event, pressed or not, so the next drag starts from the current point.
		lastx = x;
		lasty = y;
	}

	/**
	 * Runs once per render callback with the clamped step. It first syncs the view rect and FX
	 * drop to a changed window size, then refreshes the spectrum, then updates each object. Sky
	 * comes before water, so the water uses the sky values from this same frame.
	 */
	public void rEvent(float time)
	{
		// width and height start at 0, so this also runs on the first frame and places the FX
		// drop.
		if (scene.getWidth() != width || scene.getHeight() != height)
		{
			width = scene.getWidth();
			height = scene.getHeight();
			viewpoint.setViewRect(0,0,width,height);
			fxDrop.setPosition(width-fxDrop.getWidth(), height-fxDrop.getHeight());
		}
		vis.updateData(101, 0, "");
		volume = 0;
		for (int i = 0; i < SPEC_BINS; i++)
		{
			// Averages the previous value with the new raw bin divided by 64. A steady raw reading
			// of 64 settles at 1.0; from 1.0, a jump to 128 gives (1+2)/2 = 1.5.
			audioBins[i] = (audioBins[i] + vis.getBinData(i)/64.0f) * 0.5f;
			volume = volume + audioBins[i];
		}


		// begin can fail after the callbacks are registered, leaving later objects null, so each
		// one is checked.
		if (sky != null)
			sky.update(time);
		if (water != null)
			water.update(time);
		if (superCam != null)
			superCam.update(time);		
		if (bj != null)
		{
			bj.update(time);
		}
		if (sign != null)
		{
			sign.update(time);
		}
		if (splash != null)
		{
			splash.update(time);
		}
	}
	
	/**
	 * Shows a browser alert through the page's JavaScript window; any failure, such as scripting
	 * being unavailable, is ignored.
	 */
	void alert(String s)
	{
		try
		{
			JSObject.getWindow(this).call("alert", s);
		}
		catch (Exception e)
		{
		}
	}
	
	/**
	 * Builds a w by h height-field patch with a generated sand texture. Its heights are a fractal
	 * map multiplied by a second map, and up to 20 palm trees go where the result is above 0.5.
	 * All of this happens in the constructor, with no per-frame update.
	 */
	public class SuperSand
	{
		WTModel sandPatch;
		WTBitmap sandBitmap;
		int width;
		int height;
		WTGroup group;
		public SuperSand(int w, int h)
		{
			float[] sandFloats;
			width = w;
			height = h;
			sandBitmap = scene.createBitmap("sand.wjp");
			sandPatch = scene.createPatch(w, h,1,1,-w/2,h/2);
			group = scene.createGroup();
			group.attach(sandPatch);
			
			// FracMap keeps settings between calls: the seeds and colors set here shape the
			// texture, and the calls after it change them again for the height map.
			FracMap.Init(System.currentTimeMillis());
			FracMap.SetRandomSeed(305340438L);
			FracMap.SetMixingSeed(370933310L);
			FracMap.SetRandomSeed2(856634852L);
			FracMap.SetColor1(216,204,167);
			FracMap.SetColor2(250,249,209);
			FracMap.SetColor3(172,141,111);
			FracMap.SetColor4(216,201,186);
			FracMap.SetRoughnessFactor(0.95f);
			FracMap.SetSmoothFactor(1.08f);
			sandBitmap = FracMap.GetMulticoloredBitmap(scene, 128);
			sandPatch.setTexture(sandBitmap);
			sandPatch.setPatchHeightExtents(-1,1);
			
			FracMap.SetRoughnessFactor(0.5f);
			FracMap.SetSmoothFactor(1);
			FracMap.SetRandomSeed((long)(Math.random()*System.currentTimeMillis()));
			FracMap.SetRandomSeed((long)(Math.random()*System.currentTimeMillis()));
			FracMap.SetRandomSeed((long)(Math.random()*System.currentTimeMillis()));
			// Both maps are indexed i + j*w, row by row, and are multiplied point by point below.
			sandFloats = FracMap.CreateFloatFractalmap(w, 10000,true);
			float[] hasSand = FracMap.GetRoundLightmapFloats(w,3.0, false);
			for (int i = 0; i < width; i++)
				for (int j = 0; j < height; j++)
				{
					sandFloats[i+j*w] = hasSand[i+j*w] * sandFloats[i+j*w];
					// Each point's height and gray vertex color are the product times 255, and the
					// UVs repeat the texture every 10 points.
					sandPatch.setPatchPtHeight(i,j,(int)(sandFloats[i+j*w]*255));
					sandPatch.setPatchPtUV(i,j,i*0.1f,j*0.1f);
					sandPatch.setPatchPtColor(i,j,(byte)(sandFloats[i+j*w]*255),(byte)(sandFloats[i+j*w]*255),(byte)(sandFloats[i+j*w]*255));
				}
			group.setScale(20);
			
			WTVector vec = new WTVector();
			
			// Place palm trees at random spots on the sand
			for (int t = 0; t < 20; t++)
			{
				boolean okay = false;
				// Up to width random tries per tree. A spot counts only if its height is above 0.5
				// and it lies within width/2 of the center.
				for (int i = 0; i < width && !okay;i++)
				{
					int x = (int)(Math.random()*width);
					int y = (int)(Math.random()*height);
					if (sandFloats[x+y*width] > 0.5f)
					{
						// Local coordinates are centered on the patch, with a height of 0.5 mapped
						// to Y 0 and 1 mapped to Y 1.
						vec.__set(x-width/2,-1+sandFloats[x+y*width]*2,y-height/2);
						if (vec.__length() < width/2)
							okay = true;
					}
				}
				// When the tries run out without success the tree is skipped, so fewer than 20 may
				// appear.
				if (vec.__length() < width/2 && okay)
				{
					WTContainer actor = scene.createActor("palmtree.wsad");
					// Trees shrink toward the edge: the scale is 0.02 at the center and 0 at
					// radius width/2, so with width 40 a tree 10 out gets 0.01.
					actor.setScale((1.0f-vec.__length()/(width/2))*0.02f);
					group.addObject(actor);
					actor.setPosition(vec.X,vec.Y,-vec.Z);
					actor.setRotation(0,1,0,(float)Math.random()*360.0f);
				}
			}
			sandPatch.updateNormals(1);
			mainStage.addObject(group);
	    }
    }

	/**
	 * Sky dome of stacked patches that follows the camera. Each frame it drifts three light
	 * colors, turns each plane's texture coordinates in response to the spectrum and scrolls them.
	 * UVs are projected from fixed per-point directions.
	 */
	public class SuperSky
	{
	    WTGroup group;
	    WTGroup[] skyPatchGroups;
	    WTModel[] skyPatches;
	    /**
	     * Per-plane texture rotation, multiplied by this frame's rotation on every update so it
	     * keeps turning; SuperWater reads plane 0's matrix.
	     */
	    WTMatrix[] uvMatrix;
	    int skyPlanes;
	    int xpoints;
	    int ypoints;
	    WTBitmap clouds;
	    WTBitmap blue;
	   	WTVector vec = new WTVector();
	   	WTMatrix matrix = new WTMatrix();
	   	WTMatrix matrix2 = new WTMatrix();
	   	float[] planeRotation;
	   	/**
	   	 * Unit direction of each patch point after the dome bend, used to project UVs.
	   	 */
	   	WTVector[][][] patchPoints;
	   	/**
	   	 * Per-plane UV scroll offset, kept within -10..10 on each axis; SuperWater adds plane 0's
	   	 * offset.
	   	 */
	   	WTVector[] skyOffset;
	   	WTVector pos = new WTVector();
	   	WTVector uvPos = new WTVector();
	   	WTVector uvDir = new WTVector();
		WTVector vtmp = new WTVector();
		WTVector vtmp1 = new WTVector();
		WTVector vtmp2 = new WTVector();
		WTVector vtmp3 = new WTVector();


	   	/**
	   	 * Per plane, one flag and countdown for each of X, Y and Z. A loud band refills the
	   	 * countdown up to 4, and the flag stays set while the countdown is above 0.
	   	 */
	   	boolean[][] rotate;
	   	float[][] rotateTimeout;
		
		/**
		 * Each array holds two RGB colors, start then end; update blends each light between them.
		 */
		int[] lightColor1 = new int[] {200,200,230,140,140,180}; // light1
		int[] lightColor2 = new int[] {150,150,230, 70, 70, 75}; // light2
		int[] lightColor3 = new int[] {255,255,255,220,220,255}; // light3
		/**
		 * Phase of each light's blend, kept within 0..2 and mapped to a 0..1..0 triangle.
		 */
		float lightoffset1, lightoffset2, lightoffset3;

	    /**
	     * Loads the cloud and blue bitmaps, then builds planes patches of xpoints by ypoints
	     * points, spaced planeSpacing apart. Plane 0 ends up blue and the others show clouds.
	     */
	    public SuperSky(int planes, float halfSize, float startup_skip, float planeSpacing, int xpoints, int ypoints, float arc)
	    {
			this.skyPlanes = planes;
			this.xpoints = xpoints;
			this.ypoints = ypoints;
			group = scene.createGroup();
			skyPatches = new WTModel[planes];
			skyPatchGroups = new WTGroup[planes];
			uvMatrix = new WTMatrix[planes];
			rotate = new boolean[planes][3];
			rotateTimeout = new float[planes][3];
			
			planeRotation = new float[planes];
			patchPoints = new WTVector[planes][xpoints][ypoints];
			skyOffset = new WTVector[planes];
			
			clouds = scene.createBitmap("clouds.wjp");
			clouds.setTextureOpacityMask(scene.createBitmap("clouds-alpha.wjp"));
			clouds.enableTextureTranslucency(true);
			blue = scene.createBitmap("blue.wjp");
			// Blocks in 100 ms steps until both textures are loaded.
			while (!blue.isLoaded() || !clouds.isLoaded())
				scene.sleep(100);
			for (int i = 0; i < planes; i++)
			{
				skyPatches[i] = scene.createPatch(xpoints, ypoints,1,1,-xpoints/2.0f,-ypoints/2.0f,false);
				skyPatches[i].setMaterial(255,255,255,0,0,0,0);
				skyPatches[i].setTexture(clouds);
				skyPatchGroups[i] = scene.createGroup();
				skyPatchGroups[i].attach(skyPatches[i]);
				uvMatrix[i] = new WTMatrix();
				uvMatrix[i].MakeIdentity();
				planeRotation[i] = 0;
				skyOffset[i] = new WTVector();
				group.addObject(skyPatchGroups[i]);
   				// The outer loop runs over xpoints and the inner over ypoints, with y and x naming
   				// the first and second patch index; begin uses a 20 by 20 grid, so the two counts
   				// are equal.
   				for (int y = 0; y < xpoints; y++)
				{
	   				for (int x = 0; x < ypoints; x++)
					{
						matrix.MakeIdentity();
						// Each point is tilted by up to arc/2 about X and Y, bending the flat
						// grid into a dome; with arc -40 that is up to 20 degrees.
						vec.__set((y-xpoints/2.0f)/(xpoints/2.0f)*halfSize,(x-ypoints/2.0f)/(ypoints/2.0f)*halfSize,0);
						matrix.setRotation(1,0,0,-((x-ypoints/2)/(ypoints/2.0f))*(arc/2.0f));
						matrix.setRotation(0,1,0,(y-xpoints/2)/(xpoints/2.0f)*(arc/2.0f));
						matrix.transform3x3Vector(vec);
						// The stored direction is the bent point pushed 10.5 back along Z, then
						// normalized; update measures it against a plane at Z 10.5.
						patchPoints[i][y][x] = new WTVector();
						patchPoints[i][y][x].__copy(vec);
						patchPoints[i][y][x].Z -= 10.5f;
						patchPoints[i][y][x].normalize();
						skyPatches[i].setPatchPtPos(y,x,vec.X,vec.Y,vec.Z);
					}
				}
				skyPatchGroups[i].setPosition(0,0,planeSpacing*i);
			}
			skyPatches[0].setTexture(blue);
			// The patches are built in the XY plane; turning them 90 degrees about X lays them
			// flat, and the group is scaled by 10.
			group.setRotation(1,0,0,90);
			mainStage.addObject(group);
			group.setScale(10);
			uvDir.__set(0.02f,0.01f,0.01f);
		} 
		
		public void update(float time)
		{
			// Kept 30 units above the camera each frame, so the sky moves with the view.
			pos.copy(camPos);
			pos.Y += 30;
			group.setPosition(pos.X,pos.Y,pos.Z);
			// Plane 0's Z flag is set every frame, but its angle is the countdown times a factor,
			// so it adds no turn while that countdown is 0.
			rotate[0][2] = true;
			// Each phase advances by a random amount scaled by the step and wraps at 2, so
			// lightoffset1 at 1.95 plus 0.1 becomes 0.05.
			lightoffset1 += (float)(Math.random()*0.2f)*time;
			lightoffset2 += (float)(Math.random()*0.1f)*time;
			lightoffset3 += (float)(Math.random()*0.3f)*time;
			
			if (lightoffset1 > 2) lightoffset1 -= 2;
			if (lightoffset2 > 2) lightoffset2 -= 2;
			if (lightoffset3 > 2) lightoffset3 -= 2;
			
			// Phases below 1 rise and those above 1 fall back, so lightpos runs 0..1..0; at 1.5 it
			// is 0.5, and light1 gets red 200 + (140-200)*0.5 = 170.
			float lightpos = (lightoffset1 < 1)?lightoffset1:2-lightoffset1;
			light1.setColor((int)(lightColor1[0] + (lightColor1[3] - lightColor1[0])*lightpos),
				(int)(lightColor1[1] + (lightColor1[4] - lightColor1[1])*lightpos),
				(int)(lightColor1[2] + (lightColor1[5] - lightColor1[2])*lightpos));
			lightpos = (lightoffset2 < 1)?lightoffset2:2-lightoffset2;
			light2.setColor((int)(lightColor2[0] + (lightColor2[3] - lightColor2[0])*lightpos),
				(int)(lightColor2[1] + (lightColor2[4] - lightColor2[1])*lightpos),
				(int)(lightColor2[2] + (lightColor2[5] - lightColor2[2])*lightpos));
			lightpos = (lightoffset3 < 1)?lightoffset3:2-lightoffset3;
			light3.setColor((int)(lightColor3[0] + (lightColor3[3] - lightColor3[0])*lightpos),
				(int)(lightColor3[1] + (lightColor3[4] - lightColor3[1])*lightpos),
				(int)(lightColor3[2] + (lightColor3[5] - lightColor3[2])*lightpos));
			
			
			for (int i = 0; i < skyPlanes; i++)
			{
				planeRotation[i] += time;
				// Plane i reads bins 2, 1 and 0 offset by 6*i, so plane 1 uses bins 8, 7 and 6.
				// Bins above 1.5 (or 2.0 for Z) add two steps to the countdown, capped at 4.
				if (audioBins[2+i*6] > 1.5f)
				{
					rotate[i][0] = true;
					rotateTimeout[i][0] = Math.min(rotateTimeout[i][0]+time*2, 4.0f);
				}
				if (audioBins[1+i*6] > 1.5f)
				{
					rotate[i][1] = true;
					rotateTimeout[i][1] = Math.min(rotateTimeout[i][1]+time*2, 4.0f);
				}
				if (audioBins[0+i*6] > 2.0f)
				{
					rotate[i][2] = true;
					rotateTimeout[i][2] = Math.min(rotateTimeout[i][2]+time*2, 4.0f);
				}

				matrix.MakeIdentity();
				if (rotate[i][0])
					matrix.setRotation(1,0,0, Math.min(rotateTimeout[i][0],4.0f) * (i-0.5f)*0.4f);
				if (rotate[i][1])
					matrix.setRotation(0,1,0, Math.min(rotateTimeout[i][1],4.0f) * (i-0.5f)*0.5f);
				if (rotate[i][2])
					matrix.setRotation(0,0,1, Math.min(rotateTimeout[i][2],4.0f) * (i-0.5f)*0.7f);
				// Countdowns fall by the step and the flags follow them, so a full countdown of 4
				// lasts four frames at step 1 once its band goes quiet.
				for (int t = 0; t < 3; t++)
				{
					rotateTimeout[i][t]-=time;
					if (rotateTimeout[i][t] < 0)
						rotateTimeout[i][t] = 0;
					rotate[i][t] = rotateTimeout[i][t] > 0;
				}
				//uvMatrix Update
				WTMatrix.MatrixMultiply(uvMatrix[i], matrix, uvMatrix[i]);
				
				// The drift is half of uvDir per step, turned by the accumulated uvMatrix, so the
				// scroll direction rotates along with the texture.
				vec.__copy(uvDir);
				vec.__scale(time*0.5f);
				uvMatrix[i].transform3x3Vector(vec);
				// Scroll faster while the music is loud
				if (volume > 1.0f)
					skyOffset[i].__addScaled(vec,2);
				else
					skyOffset[i].__addScaled(vec,0.5f);
				// Each axis is wrapped in steps of 10 into -10..10 to keep the offset bounded, so
				// 10.3 becomes 0.3.
				if (skyOffset[i].X > 0)
				{
					while (skyOffset[i].X > 10)
						skyOffset[i].X -= 10;
				}
				else
				{
					while (skyOffset[i].X < -10)
						skyOffset[i].X += 10;
				}
				if (skyOffset[i].Y > 0)
				{
					while (skyOffset[i].Y > 10)
						skyOffset[i].Y -= 10;
				}
				else
				{
					while (skyOffset[i].Y < -10)
						skyOffset[i].Y += 10;
				}
				if (skyOffset[i].Z > 0)
				{
					while (skyOffset[i].Z > 10)
						skyOffset[i].Z -= 10;
				}
				else
				{
					while (skyOffset[i].Z < -10)
						skyOffset[i].Z += 10;
				}
					// Let's do this as a plane, not as a point
			  	vtmp.__set(0,  0 ,  10.5f);
			  	vtmp1.__set(0, 0, 0);
			  	vtmp2.__set(0, 1, 0);
			  	vtmp3.__set(1, 0, 0);
				int x, y;

				// Only points at least 4 from every edge get new UVs each frame; the border keeps
				// the UVs it already has.
				for (x = 4; x < xpoints-4; x++)
				{					
					for (y = 4; y < ypoints-4; y++)
					{
						vec.__copy(patchPoints[i][x][y]);	// find closest point to origin
						// Each direction is scaled by its distance result, then by 0.07, and the
						// scroll offset is added to give the UV.
						vec.__scale(WTVector.distanceToPlane(vtmp, vec, vtmp1, vtmp2, vtmp3));
						vec.__scale(0.07f);
						vec.__add(skyOffset[i]);
						skyPatches[i].setPatchPtUV(x,y,vec.X,vec.Y);
						
					}	
				}
			}
		}
    }

	/**
	 * Circular patch of rings whose inner rings rise with the spectrum, one bin per ring. Its UVs
	 * come from reflecting the view ray off each point and mapping it through the sky's first
	 * plane, so the water texture scrolls and turns with that plane.
	 */
	public class SuperWater
	{
		WTGroup group;
		WTModel patch;
		WTBitmap blue;
		WTMatrix matrix = new WTMatrix();
		WTMatrix matrix2 = new WTMatrix();
		WTVector vec = new WTVector();
		float[] heights;
		WTVector up = new WTVector(0,1,0);
		WTVector vtmp1 = new WTVector();
		WTVector vtmp2 = new WTVector();
		WTVector vtmp3 = new WTVector();
		WTVector normal = new WTVector();
		WTVector camvec = new WTVector();
		WTVector planePos = new WTVector(0,4,0);
		WTVector realnormal = new WTVector();
		int rings;
		int res;
		float radius;
		
		/**
		 * Height per unit of smoothed bin: a bin of 1.0 lifts its ring by 0.7.
		 */
		final float NORMAL_SCALE = 0.7f;
		
		/**
		 * Lays ring i at radius i*radius, or at 190 + i*radius from ring SPEC_BINS on, with res
		 * spokes. Spoke j sits at j*360/(res-1) degrees, so the first and last spokes meet at 0
		 * and 360 and close the circle. With radius 2 and 22 rings, the inner rings reach 38 and
		 * the last two sit at 230 and 232.
		 */
		public SuperWater(float radius, int rings, int res)
		{
			patch = scene.createPatch(res, rings,1,1,0,0,false);
			group = scene.createGroup();
			mainStage.addObject(group);
			group.attach(patch);
			blue = scene.createBitmap("blue.wjp");
			patch.setTexture(blue);
			heights = new float[rings];
			this.radius = radius;
			this.rings = rings;
			this.res = res;
			patch.setMaterial(175,175,175,0,0,0,0);
			
			for (int i = 0; i < rings; i++)
				for (int j = 0; j < res; j++)
				{
					matrix.MakeIdentity();
					matrix.setRotation(0,1,0,j*(360.0f/(res-1)));
					if (i >= SPEC_BINS)
						vec.__set(190.0f+i*radius, 0, 0);
					else
						vec.__set(i*radius, 0, 0);
					matrix.transform3x3Vector(vec);
					patch.setPatchPtPos(j,i,vec.X,vec.Y,-vec.Z);
				}
			patch.updateNormals(1);
			patch.setMaterial(0,0,0,6,64,64,64);
		}
		
		public void update(float time)
		{
			// Rebuilds every point each frame: its height from the ring's bin, a normal from the
			// neighboring rings, and a reflected UV.
			for (int i = 0; i < rings; i++)
			{
				
				// Rings 1..SPEC_BINS-2 have both neighbors. The slopes to the left and right rings
				// are each crossed with +Z and summed to give the ring's normal, which is then
				// rotated per spoke; all other rings use straight up.
				if (i > 0 && i < SPEC_BINS-1)
				{
			  		vtmp3.__set(0,  0 ,  1.0f);
			  		vtmp1.__set(-1,  audioBins[i-1]*NORMAL_SCALE-audioBins[i]*NORMAL_SCALE,0);
			  		vtmp2.__set(1,  audioBins[i+1]*NORMAL_SCALE-audioBins[i]*NORMAL_SCALE,0);
			  		vec.__makeCrossProduct(vtmp1, vtmp3);
			  		realnormal.__copy(vec);
				  	vec.__makeCrossProduct(vtmp3, vtmp2);
				  	realnormal.__add(vec);				  	
					realnormal.normalize();
				}
				else
				{
					realnormal.__set(0,1,0);
					
				}
				for (int j = 0; j < res; j++)
				{
					matrix.MakeIdentity();
					matrix.setRotation(0,1,0,j*(360.0f/(res-1)));
					// Far rings stay flat; inner rings rise by bin*0.7.
					if (i >= SPEC_BINS)
						vec.__set(190.0f+i*radius, 0, 0);
					else
						vec.__set(i*radius, audioBins[i]*NORMAL_SCALE, 0);
					matrix.transform3x3Vector(vec);
					normal.__copy(realnormal);
					matrix.transform3x3Vector(normal);					
					// Now we compute the UV's... need to reflect...
					// get camvec vec
					camvec.__copy(vec);
					camvec.__sub(camPos);
					camvec.normalize();
					camvec.__reflect(normal, 2.0f);

					// project along normals for x,y
					vtmp1.__set(1,0,0);
					vtmp2.__set(0,0,1);
				  	// Swaps the axes to (X, -Z, Y), then applies plane 0's uvMatrix and offset.
				  	camvec.__set(camvec.X, -camvec.Z, camvec.Y);
					// Needs sky to be non-null; begin creates sky before water.
					sky.uvMatrix[0].transform3x3Vector(camvec);
					camvec.__add(sky.skyOffset[0]);
					
					patch.setPatchPtUV(j,i,camvec.X,-camvec.Y);
                }
			}
		}
	}
	
	/**
	 * Dancer actor that loads hidden, fades in and switches between an idle and a dance motion
	 * depending on volume. It also slowly blends its bikini and shoe color through colors read
	 * from bikinicolors.dat.
	 */
	public class SuperBj
	{
		WTGroup group;
		WTActor actor;
		boolean loaded;
		int[][] bikinicolors;
		/**
		 * Neck bone that SuperCamera turns toward; null until the actor loads.
		 */
		WTGroup trackingBone;
		String idle_animation = "";
		String dance_animation = "";
		/**
		 * Root bone, compared with basePos to decide when the dance may return to idle.
		 */
		WTGroup idleTrackingBone;
		boolean fading;
		float fadein;
		WTBitmap bikini;
		WTBitmap shoe;
		WTBitmap shoealpha;
		/**
		 * Countdown to the next color target and its full length; it starts at 0, so the first
		 * loaded update picks a target.
		 */
		float nextBikiniChangeTime;
		float bikiniChangeTime;
		int bikiniIndex;
		int lastBikiniIndex;
		WTBitmap toenails;
		/**
		 * Frames left before returning to idle; a volume above 1.0 refills it to 60.
		 */
		float timeDancing;
		boolean dancing;
		WTVector basePos = new WTVector();
		WTVector idleVector = new WTVector();
			
		WTVector vtmp = new WTVector();
		WTVector vtmp1 = new WTVector();
		WTVector vtmp2 = new WTVector();
		
		/**
		 * A squared distance below 7 counts as near, which is within about 2.65 units; when the
		 * bone is missing, stopping is always allowed.
		 */
		boolean canStopDancing()	// Is the actor back near its base position?
		{
			
			if (idleTrackingBone == null)
				return true;
			vtmp1.copy(idleTrackingBone.getAbsolutePosition());
			if (vtmp1.distanceToSquared(basePos) < 7)
				return true;
			else
			{
					return false;
			}
		}		
		
		/**
		 * Builds the actor hidden at a fixed spot, turned 180 degrees and scaled 0.3. It also
		 * makes 4 by 4 solid-color bitmaps that update later swaps in as materials.
		 */
		public SuperBj()
		{
			group = scene.createGroup();
			actor = scene.createActor("bj.wsad");
			group.setScale(0.3f);
			group.setPosition(5,10.8f,-5);
			group.setRotation(0,1,0,180);
			group.addObject(actor);
			mainStage.addObject(group);
			group.setVisible(false);
			loaded = false;
			bikini = scene.createBlankBitmap(4,4);
			bikini.setColor(255,0,0);
			toenails = scene.createBlankBitmap(4,4);
			shoe = scene.createBlankBitmap(4,4);
			shoealpha = scene.createBlankBitmap(4,4);
			shoealpha.setColor(64,64,64);			
			shoe.setTextureOpacityMask(shoealpha);
			// Toenails get a random red: red 50..199, with green and blue 0..49.
			toenails.setColor(((int)(Math.random()*150))+50,((int)(Math.random()*50)),((int)(Math.random()*50)));
			// Load colors
			Script script = new Script();
			script.addScriptFile(scene, "bikinicolors.dat");
			// One color per child of the script root, each supplying r, g and b. With no children
			// the array is empty and the color blend is skipped.
			bikinicolors = new int[script.getScriptChildCount("/")][];
			for (int j = 0; j < bikinicolors.length; j++)
			{
				bikinicolors[j] = new int[3];
				String colorname = script.getScriptSettingChildName("/", j);
				bikinicolors[j][0] = (int)script.getScriptValue("/"+colorname+"/r");
				bikinicolors[j][1] = (int)script.getScriptValue("/"+colorname+"/g");
				bikinicolors[j][2] = (int)script.getScriptValue("/"+colorname+"/b");
			}
			bikiniIndex = (int)(Math.random()*bikinicolors.length);
			lastBikiniIndex = (int)(Math.random()*bikinicolors.length);

		}
		
		/**
		 * Polls loading until the actor and its children are ready, then fades it in, picks its
		 * motions and replaces its materials. From then on it runs the dance logic and the color
		 * blend each frame.
		 */
		public void update(float time)
		{
			// Let's load the sucker, shall we
			if (!loaded)
			{
				loaded = actor.isLoadedWithChildren();
				if (loaded)
				{
					group.setVisible(true);
					fading = true;
					fadein = 0;
					// load idle and busta move animation
					for (int i = 0; i < actor.getMotionCount(); i++)
						if (actor.getMotionName(i).endsWith("idle"))
							idle_animation = actor.getMotionName(i);
						else
							dance_animation = actor.getMotionName(i);

					// Motions whose names end in "idle" become the idle motion, and the last other
					// motion becomes the dance; the actor starts idle.
					actor.playMotion(idle_animation, 1, 1);
					dancing = false;
					
					// replace bitmaps

					actor.setMaterial(bikini, "bj_bikini");
					actor.setMaterial(shoe, "bj_shoe");
					trackingBone = (WTGroup)actor.getObjectByName("Bip01 Neck");
					idleTrackingBone = (WTGroup)actor.getObjectByName("Bip01");
					idleVector.__set(0,1,0);
					if (idleTrackingBone != null)
					{
						// The root bone's position and orientation at load time become the rest
						// pose used by canStopDancing.
						basePos.copy(idleTrackingBone.getAbsolutePosition());
						idleVector.copy(idleTrackingBone.getAbsoluteOrientationVector());
					}

				}
			}
			if (fading)
			{
				// Opacity rises 30 per step, so at step 1 the fade takes 9 frames to pass 255.
				fadein += 30*time;
				if (fadein > 255)
				{
					fadein = 255;
					fading = false;
					actor.setOpacity(255);
				}
				else
					actor.setOpacity((int)fadein);
			}
			
			if (loaded)
			{
				// While volume stays over 1.0 the counter is held at 60; it only falls once the
				// music drops.
				if (volume > 1.0f)
				{
					timeDancing = 60;
				}
				timeDancing -= time;
				if (timeDancing > 0)
				{
					// Switches to the dance motion once, when the counter becomes positive.
					if (!dancing)
					{
						actor.blendMotion(dance_animation, 1, 0, 1, 0, 1, 1, 1);
						dancing = true;
					}
				}
				else if (dancing && canStopDancing())
				{
					// Returns to idle only after the counter runs out and the root bone is near
					// its rest spot; the idle motion starts at a random point in its length.
					actor.blendMotion(idle_animation, 1, (float)Math.random()*(actor.getMotionLength(idle_animation)-1),1, 0, 1, 1, 1);
					dancing = false;
				}
			}
			if (loaded && bikinicolors.length > 0)
			{
				nextBikiniChangeTime -= time;
				if (nextBikiniChangeTime < 0)
				{
					lastBikiniIndex = bikiniIndex;
					bikiniIndex = (int)(Math.random()*bikinicolors.length);
					if (bikiniIndex >= bikinicolors.length)
						bikiniIndex = 0;
					// Each blend lasts 500..1500 steps.
					bikiniChangeTime = 500 + (float)Math.random()*1000.0f;
					nextBikiniChangeTime = bikiniChangeTime;
				}
				// Fraction of the blend done: 0 at a fresh pick and near 1 just before the next
				// one. With length 1000 and 250 left it is 0.75, so the color is three quarters of
				// the way to the target.
				float distanceFromTarget = 1.0f-nextBikiniChangeTime/bikiniChangeTime;
				float r = bikinicolors[lastBikiniIndex][0] + (bikinicolors[bikiniIndex][0]-bikinicolors[lastBikiniIndex][0])*distanceFromTarget;
				float g = bikinicolors[lastBikiniIndex][1] + (bikinicolors[bikiniIndex][1]-bikinicolors[lastBikiniIndex][1])*distanceFromTarget;
				float b = bikinicolors[lastBikiniIndex][2] + (bikinicolors[bikiniIndex][2]-bikinicolors[lastBikiniIndex][2])*distanceFromTarget;
				bikini.setColor((int)r,(int)g,(int)b);
				shoe.setColor((int)r,(int)g,(int)b);
				
			}
		}
		/**
		 * Picks new random start and target colors while the blend fraction carries on, so the
		 * color jumps at once.
		 */
		void randomizeColors()
		{
			bikiniIndex = (int)(Math.random()*bikinicolors.length);
			lastBikiniIndex = (int)(Math.random()*bikinicolors.length);
		}
	}

	/**
	 * Reads named camera setups from campos.dat and jumps to a random different one every
	 * 500..1500 steps or on Enter. Between jumps it eases the view toward the dancer's neck.
	 */
	public class SuperCamera
	{
		Script script;
		WTVector[] positions;
		WTVector[] orientations;
		String[] camnames;
		float[] fovs;
		float timeToMove = 0;
		int state = STATE_WAITING;
		WTVector camOr = new WTVector();
		float timeWithAudio;
		int currentCamera;
		float nextCameraSwitchTime;
		WTVector currentCamOr = new WTVector();
		int oldidx;
		float pauseForNoReason = 100;		
		
		/**
		 * Each child of the script root gives one camera with posX..posZ, fX..fZ and fov.
		 */
		public SuperCamera()
		{
			script = new Script();
			script.addScriptFile(scene, "campos.dat");
			int children = script.getScriptChildCount("/");
			positions = new WTVector[children];
			orientations = new WTVector[children];
			fovs = new float[children];
			camnames = new String[children];
			for (int i = 0; i < children; i++)
			{
				positions[i] = new WTVector();
				orientations[i] = new WTVector();
				String name = script.getScriptSettingChildName("/", i);
				camnames[i] = name;
				positions[i].X = script.getScriptValue("/"+name+"/posX");
				positions[i].Y = script.getScriptValue("/"+name+"/posY");
				positions[i].Z = script.getScriptValue("/"+name+"/posZ");
				orientations[i].X = script.getScriptValue("/"+name+"/fX");
				orientations[i].Y = script.getScriptValue("/"+name+"/fY");
				orientations[i].Z = script.getScriptValue("/"+name+"/fZ");
				fovs[i] = script.getScriptValue("/"+name+"/fov");
			}
		
		}
		
		public void update(float time)
		{
			timeWithAudio -= time;
			if (audioBins[0] > 0.1f)
				timeWithAudio = 100.0f;
			
			// This starts at 0, so the first update already jumps to a camera.
			nextCameraSwitchTime -= time;
			if (nextCameraSwitchTime < 0)
			{
				nextCameraSwitchTime = (float)Math.random()*1000.0f+500.0f;
				// Move onto the next cam
				int newCam;
				// Draws until the index differs from the current camera, so campos.dat needs at
				// least two entries. Since currentCamera starts at 0, the first pick is never
				// entry 0.
				do
				{
					newCam = (int)(Math.random()*positions.length);
				}
				while (newCam == currentCamera);
				currentCamera = newCam;	
				camPos.__copy(positions[currentCamera]);
				camFov = fovs[currentCamera];
				camOr.__copy(orientations[currentCamera]);				
				currentCamOr.__copy(camOr);
				// The group is placed 3 units below the stored position, while camPos keeps the
				// stored value.
				viewGroup.setPosition(camPos.X, camPos.Y-3, camPos.Z);
				viewpoint.setFieldOfView(camFov);
			}
			// Turn the camera towards the dancer's neck bone
			if (bj != null && bj.trackingBone != null)
			{
				// The direction to the neck is blended with the camera's base orientation by
				// adding and normalizing. currentCamOr then moves 5% toward the result per update,
				// not scaled by the step.
				vtmp.copy(bj.trackingBone.getAbsolutePosition());
				vtmp.__sub(camPos);
				vtmp.normalize();
				vtmp.__add(camOr);
				vtmp.normalize();
				currentCamOr.__addScaled(vtmp,0.05f);
				currentCamOr.normalize();
			}
			// Up is fixed at +Y.
			viewGroup.setOrientationVector(currentCamOr.X, currentCamOr.Y, currentCamOr.Z, 0,1,0);
		}
		
		void switchCamera()
		{
			// Any positive step then pushes the countdown below 0 on the next update; steps are at
			// least 0.2.
			nextCameraSwitchTime = 0;
		}
		
		/**
		 * Linear blend: start 30, end 50 and percent 0.25 give 35.
		 */
		float getFov(float start, float end, float percent)
		{
			return ((end-start)*percent+start);
		}
			
		/**
		 * Scratch vectors plus results of the last cSpline call; idx, percent and h1 and h2 stay
		 * set after it returns.
		 */
		WTVector tan1 = new WTVector(), tan2 = new WTVector(), vtmp = new WTVector();
		float h1,h2,percent;
		int idx;
		WTMatrix matrix = new WTMatrix();
		
		/**
		 * Cubic Hermite interpolation along the whole point list for t in 0..1, with tangents
		 * scaled by tens. out is zeroed first, so a t outside 0..1 or a null list leaves it at
		 * zero; a single point, or t at either end, returns that point. With 4 points and t 0.5, p
		 * is 1.5, giving segment 1 to 2 with p 0.5, P 0, M 3 and weights h1 = h2 = 0.5, h3 =
		 * 0.125, h4 = -0.125.
		 */
		void cSpline(float tens, float t, WTVector[] vectors, WTVector out)
		{
			int P,N,M;
			if (out == null)
				return;
			out.__zero();
			if (t < 0 || t > 1.0)
				return;
			if (vectors == null)
				return;
			if (vectors.length < 2)
			{
				out.__copy(vectors[0]);
				return;
			}
			if (t == 0)
			{
				out.__copy(vectors[0]);
				return;
			}
			if (t == 1)
			{
				out.__copy(vectors[vectors.length-1]);
				return;
			}
			int max = vectors.length-1;
			float p = t*max;
			idx = (int)Math.floor(p);
			p-=idx;
			N = idx+1;
			// Neighbor indices are clamped to the list, so the first and last segments reuse their
			// end points for the tangents.
			P = Math.max(0, idx-1);
			M = Math.min(max, idx+2);

			percent = p;
			
			WTVector.subtract(vectors[N],vectors[P],tan1);
			WTVector.scale(tan1,tens,tan1);
			WTVector.subtract(vectors[M],vectors[idx],tan2);
			WTVector.scale(tan2,tens,tan2);
	    
			float p2 = p*p;
			float p3 = p*p*p;
	    
			h1 = 2*p3 - 3*p2 + 1;
			h2 = -2*p3 + 3*p2;
			float h3 = p3 - 2*p2 + p;
			float h4 = p3 - p2;
	    
			out.X = h1*vectors[idx].X + h2*vectors[N].X + h3*tan1.X + h4*tan2.X;
			out.Y = h1*vectors[idx].Y + h2*vectors[N].Y + h3*tan1.Y + h4*tan2.Y;
			out.Z = h1*vectors[idx].Z + h2*vectors[N].Z + h3*tan1.Z + h4*tan2.Z;
		}
		
		/**
		 * The result is camFrom turned by percent of the angle between the two vectors, about
		 * their cross product; acos expects unit inputs whose dot product lies in -1..1. For
		 * example, vectors 90 degrees apart with percent 0.5 give a 45 degree turn.
		 */
		void getCameraOrientation(WTVector camFrom, WTVector camTo, float percent, WTVector out)
		{
			// Rotate camFrom towards camTo by the given fraction of the angle between them
			matrix.MakeIdentity();
			vtmp.__makeCrossProduct(camFrom,camTo);
			vtmp.normalize();
			float degrees = (float)(Math.acos(camFrom.__dotProduct(camTo)) * 180 / Math.PI);
			// Skip the rotation if the axis is NaN
			if ((vtmp.X == vtmp.X) && (vtmp.Y == vtmp.Y) && (vtmp.Z == vtmp.Z))
				matrix.setRotation(vtmp.X,vtmp.Y,vtmp.Z, degrees*percent);
			// x == x is false only for NaN, so with a NaN axis the matrix stays identity and out
			// is a plain copy of camFrom.
			out.__copy(camFrom);
			matrix.transform3x3Vector(out);
		}
	}

	/**
	 * Board actor whose three named materials light up with the bass, mid and treble levels, each
	 * scaled against the loudest level seen so far.
	 */
	public class SuperSign
	{
		WTGroup group;
		WTActor actor;
		boolean fading;
		float fadein;
		boolean loaded;
		WTBitmap bass;
		WTBitmap mid;
		WTBitmap trebble;
		/**
		 * Each array holds a dim and a bright RGB color; update blends between them by band level.
		 */
		int[] basscolors =     new int[] {0,  7,173,118,190,248};
		int[] midcolors =      new int[] {240,72,33,240,158,33};
		int[] trebblecolors =  new int[] {164,165,1,255,255,1};
		
		/**
		 * Band levels and their running maxima. The maxima start at 1 and only grow, so level/max
		 * stays within 0..1 and never divides by 0.
		 */
		float bassstr,maxbass = 1;
		float midstr,maxmid = 1;
		float trebblestr,maxtrebble = 1;
		
		public SuperSign()
		{
			group = scene.createGroup();
			actor = scene.createActor("board.wsad");
			group.addObject(actor);
			group.setVisible(false);
			group.setScale(0.1f);
			group.setPosition(-8,10,-5);
			group.setRotation(0,1,0,290);
			mainStage.addObject(group);
			bass = scene.createBlankBitmap(4,4);
			mid = scene.createBlankBitmap(4,4);
			trebble = scene.createBlankBitmap(4,4);
			// The bitmaps are bound to the named materials here, before the actor has loaded.
			actor.setMaterial(bass, "bj_soblblue");
			actor.setMaterial(trebble, "bj_sobyel");
			actor.setMaterial(mid, "bj_soboran");
		}
		
		public void update(float time)
		{
			// Let's load the sucker, shall we
			if (!loaded)
			{
				loaded = actor.isLoadedWithChildren();
				if (loaded)
				{
					group.setVisible(true);
					fading = true;
					fadein = 0;
					for (int i = 0; i < actor.getMaterialCount(); i++)
					{

					}
				}
			}
			if (fading)
			{
				fadein += 30*time;
				if (fadein > 255)
				{
					fadein = 255;
					fading = false;
					actor.setOpacity(255);
				}
				else
					actor.setOpacity((int)fadein);
			}
			if (loaded)
			{
				// get audio levels
				bassstr = 0;
				// Each band averages four bins: 0..3, 4..7 and 8..11.
				for (int i = 0; i < 4; i++)
				{
					bassstr += audioBins[i] * 0.25f;
				}
				midstr = 0;
				for (int i = 4; i < 8; i++)
				{
					midstr += audioBins[i] * 0.25f;
				}
				trebblestr = 0;
				for (int i = 8; i < 12; i++)
				{
					trebblestr += audioBins[i] * 0.25f;
				}
				
				// Scale the levels, and track the maxes
				if (bassstr > maxbass)
					maxbass = bassstr;
				if (midstr > maxmid)
					maxmid = midstr;	
				if (trebblestr > maxtrebble)
					maxtrebble = trebblestr;	
				// update textures
				bass.setColor((int)(basscolors[0] + (basscolors[3]-basscolors[0])*(bassstr/maxbass)),
							  (int)(basscolors[1] + (basscolors[4]-basscolors[1])*(bassstr/maxbass)),
							  (int)(basscolors[2] + (basscolors[5]-basscolors[2])*(bassstr/maxbass)));
				// Same blend as for bass; bass at half its maximum gives (59, 98, 210).
				mid.setColor((int)(midcolors[0] + (midcolors[3]-midcolors[0])*(midstr/maxmid)),
							 (int)(midcolors[1] + (midcolors[4]-midcolors[1])*(midstr/maxmid)),
							 (int)(midcolors[2] + (midcolors[5]-midcolors[2])*(midstr/maxmid)));
				trebble.setColor((int)(trebblecolors[0] + (trebblecolors[3]-trebblecolors[0])*(trebblestr/maxtrebble)),
							     (int)(trebblecolors[1] + (trebblecolors[4]-trebblecolors[1])*(trebblestr/maxtrebble)),
							     (int)(trebblecolors[2] + (trebblecolors[5]-trebblecolors[2])*(trebblestr/maxtrebble)));
			}
		}
	}

	// Super splash plugin notifier
	public class SuperSplash
	{
		/**
		 * Menu image shown centered over the view, with the color key 255,0,255 set on it.
		 */
		WTBitmap bitmap;
		WTDrop drop;
		boolean loaded;
		int width,height,xpos,ypos;
		boolean visible;
		/**
		 * Steps left before the image hides itself; show sets 300, which is about ten seconds in
		 * the 30 fps step unit.
		 */
		float nextHideTime;
		public SuperSplash()
		{
			bitmap = scene.createBitmap("bj_menu.wpg");
			bitmap.setColorKey(255,0,255);
			drop = viewpoint.addDrop(bitmap, true);
			drop.setVisible(false);
			loaded = false;
		}
		
		public void hide()
		{
			visible = false;
			drop.setVisible(false);
			nextHideTime = -1;
		}
		
		/**
		 * Polls until the image loads, then shows it at once if the view is larger than the image
		 * in either direction. While visible it recenters on every update and hides when the
		 * countdown drops below 0.
		 */
		public void update(float time)
		{
			if (!loaded)
			{
				loaded = bitmap.isLoaded();
				if (loaded)
				{
					width = bitmap.getWidth();
					height = bitmap.getHeight();
					if (scene.getWidth() > width || scene.getHeight() > height)
						show();	// Display it immediately if we would be cropping
				}
			}
			else
			{
				if (visible)
				{
					setPosition();
					nextHideTime -= time;
					if (nextHideTime < 0)
					{
						hide();
					}
				}
			}
		}
			
		public void show()
		{
			setPosition();
			visible = true;
			drop.setVisible(true);
			nextHideTime = 300;
		}
		
		/**
		 * Centers the image using the size read at load. Before loading, width and height are 0,
		 * so a drop shown early by H has its top-left corner at the view center.
		 */
		public void setPosition()
		{
			xpos = ((scene.getWidth()/2)-width/2);
			ypos = ((scene.getHeight()/2)-height/2);			
			drop.setPosition(xpos,ypos);
		}
		
		/**
		 * Hides on a click strictly inside the image. With superCam present, onMouseEvent passes
		 * every left-button event here, whether or not the splash is visible.
		 */
		public void click(int x, int y)
		{
			if (x > xpos && x < xpos+width && y > ypos && y < ypos+height)
			{
				hide();
			}
		
		}
	}
}
