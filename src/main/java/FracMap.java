/*
 * Generates diamond-square height maps in float arrays, blends them between configured colors into
 * 4-byte pixel arrays in blue, green, red, alpha order, and can add random stars or multiply by a
 * radial or vertical light map before copying the bytes into bitmaps made by the WT object. All
 * state is static and shared. Init must run first, because it allocates the four color arrays and
 * the random generator that the setters and generators use. CreateFloatFractalmap leaves the
 * height range in the shared minimum and normalize fields, and GetFractalMapBytes reads them right
 * afterwards, so the two steps depend on running back to back. The layered generators reseed from
 * the stored seeds before each layer, so the same seeds, colors and factors reproduce a layered
 * map, while single-layer maps continue the current random sequence and the star and pulsar
 * effects use Math.random.
 */
import java.util.Random;

import wildtangent.webdriver.WT;
import wildtangent.webdriver.WTBitmap;

//Generates diamond-square fractal height maps and turns them into textures for WT bitmaps.
//Sizes must be powers of 2, otherwise no map is created.
//Call Init first, then set the roughness, smoothness, seeds and colors to get it to do what you want.


public class FracMap
{
	//Variables
	private static Random rand; //Source of randomness
	/**
	 * Each color array holds red, green, blue and alpha at indices 0 to 3; the arrays exist only
	 * after Init, and the blends write them out in blue, green, red, alpha byte order.
	 */
	private static int color1[]; //Colors to use for bitmaps
	private static int color2[];
	private static int color3[];
	private static int color4[];
	/**
	 * While a map is built this holds the largest elevation passed to SetPixel, starting from 0;
	 * at the end of CreateFloatFractalmap it becomes largest minus smallest, the span that later
	 * divisions use.
	 */
	private static float normalize; //Normalization factors
    /**
     * Smallest elevation written, reset to 0 for each map, so it never rises above 0. Example:
     * heights from -300 to 500 leave minimum -300 and normalize 800.
     */
    private static float minimum;
    /**
     * Both factors shape the per-level noise range in CreateFloatFractalmap and are read when a
     * map is built, so changing them affects only later maps.
     */
    private static float smoothFactor = .9f; //Smooth and roughness factors
    private static float roughnessFactor = .9f;
    static long backup_seed; //Seed #1
    /**
     * Also seeds the rectifier map of the cloud generator, as mixing_seed+1.
     */
    static long mixing_seed; //Controls random height mixing
    static long random_seed2; //Seed #2, used for the second color layer (color 3 color 4)
    
    
    
    /**
     * Gives every pixel of a row one gray level that depends only on the row's distance from the
     * middle row: 255 times the cosine of that distance, scaled by feather and taken as a fraction
     * of 90 degrees, dropping to 0 once the scaled distance reaches half the height. Inverse uses
     * the sine instead, giving 0 in the middle and 255 at and beyond the cutoff.
     */
    public static byte[] GetVerticalLightmapBytes(int width, int height, double feather, boolean inverse)
    {
        byte lightmap[] = new byte[width*height*4];
        if(lightmap == null)
        {
            return null;
        }
        
        
        // Half the height, truncated, is both the middle row and the cutoff distance. Example:
        // height 64 and feather .85 give 32; row 0 has scaled distance 27.2, so cos(76.5 degrees)
        // yields 59, and row 32 yields 255.
        int dist = height/2;
        for(int y = 0;y<height;y++)
        {
        	double y2 = Math.abs(y-dist)*feather;
        	int height2 = (y2>=dist)?(0):((int)(255.0*Math.cos(((y2/dist)*90.0)* ((Math.PI)/180) ))); //Deg2rad on a cosine triangle
        	if(inverse) height2 = (y2>=dist)?(255):((int)(255.0*Math.sin(((y2/dist)*90.0)* ((Math.PI)/180) ))); //Deg2rad on a sine triangle
        	for(int x = 0;x<width;x++)
        	{
                //RGB32
        		lightmap[(x+(y*width))*4] = (byte)height2;
        		// All four bytes, alpha included, get the same value, so callers can read any one
        		// channel as the light factor.
        		lightmap[((x+(y*width))*4+1)] = (byte)height2;
        		lightmap[((x+(y*width))*4+2)] = (byte)height2;
        		lightmap[((x+(y*width))*4+3)] = (byte)height2;
        	}
        	
        }
        
        return lightmap;
    }
    /**
     * Square texture from the single-layer map between color1 and color2; returns null when height
     * is not a power of two, because GetFractalMapBytes does.
     */
    public static WTBitmap GetBitmap(WT wt, int height)//You only need 1 parameter for a square bitmap
    {
    	//Create our map
        byte fractal_map[] = GetFractalMapBytes(height);
        if(fractal_map == null)
        {
            return null;
        }
        //Get the bitmap
        WTBitmap bitmapout =  wt.createBlankBitmap(height, height);
        //Copy our fractal map to it
        bitmapout.copyRectFromByteArray(fractal_map);
        //Get rid of our fractal map
        fractal_map = null;
        //Return the resulting map
        return bitmapout;
    }	
    
    
    /**
     * Only stored here. Get2LayerByte and Get2LayerCloudByte reseed the generator with it before
     * building the mixing map, so it takes effect on the next layered map.
     */
    public static void SetMixingSeed(long seed)
    {
    	mixing_seed = seed;
    }
    
    /**
     * Records the running extremes before storing, so every value passed in counts toward the
     * range even if a later write replaces it. Negative coordinates wrap the same way as in
     * GetPixel.
     */
    private static void SetPixel(float map[], int width, int x, int y, float elevation)
    {
    	//Remember normalization factors
		if(elevation > normalize)
			normalize = elevation;
		if(elevation < minimum)
			minimum = elevation;
		
		//Toroidal mapping
		if(y < 0)
			y = width+y;
		if(x < 0)
			x = width+x;
		
		map[Math.abs(x)%width+(Math.abs(y)%width)*width] = elevation;
		
    }
    
    /**
     * Opaque shorthand with alpha 0xff. Color1 is the color that a normalized height of 1 maps to
     * in the first layer; Init must have run, since it allocates the array.
     */
    public static void SetColor1(int r, int g, int b)
    {
    	SetColor1(r,g,b,0xff);
    }
    
    /**
     * Components are stored as given with no range check; the blends cast the mixed float straight
     * to a byte.
     */
    public static void SetColor1(int r, int g, int b, int a)
    {
    	color1[0] = r;
    	color1[1] = g;
    	color1[2] = b;
        color1[3] = a;
    }
    
    /**
     * Same as GetFractalMapBytes, but blends between color3 (height 1) and color4 (height 0). It
     * continues the current random sequence rather than reseeding from random_seed2.
     */
    public static byte[] GetFractalMapBytesSecondColorSet(int size)
    {
    	//Allocate our height map
        float fractal_map[] = CreateFloatFractalmap(size, 10000.0f);
        if(fractal_map == null)//We weren't given a valid size
        {
            return null;
        }

        //Now take our abstract height map information and map it to colorful pixels
        byte[] map;
        map = new byte[size*size*4];
        // minimum and normalize were just left by CreateFloatFractalmap, so the lowest height maps
        // to 0 and the highest to 1, giving pure color4 and pure color3 at the extremes.
        for(int i = 0;i<size*size;i++)
        {
            //Not necessary to normalize but it makes the flats more colorful
        	fractal_map[i] -= minimum;
        	fractal_map[i] /= normalize;

            //Colors are stored little endian
            map[i*4]   = (byte)( fractal_map[i]*color3[2] + (1.0f-fractal_map[i])* color4[2]  );
            map[i*4+1] = (byte)( fractal_map[i]*color3[1] + (1.0f-fractal_map[i])* color4[1] );
            map[i*4+2] = (byte)( fractal_map[i]*color3[0] + (1.0f-fractal_map[i])* color4[0] );
            map[i*4+3] = (byte)( fractal_map[i]*color3[3] + (1.0f-fractal_map[i])* color4[3] );
        }
        //Set up pointers for garbage collection
        fractal_map = null;
        //Return
        return map;
    }
    /**
     * Makes size*2 attempts, each a star of brightness 0 to 149 at a column and row between 1 and
     * size-2 for sizes of 3 or more, so the neighbours x-1, x+1, y-1 and y+1 stay inside the map.
     * About one in five becomes a plus shape whose four neighbours get half brightness; the rest
     * light a single pixel. Only the three color bytes change and alpha is kept. Math.random is
     * used, so stars differ between calls even with equal seeds.
     */
    public static void AddStars(byte tmap[], int size)
    {
    	for(int i = 0;i<size*2;i++)
        {
    		int brightness = (int)(Math.random()*150.0);
    		int x = (int)(Math.random()*(size-2)+1);
    		int y = (int)(Math.random()*(size-2)+1);
    			// Example of the plus shape: brightness 120 over a pixel of 200 saturates the
    			// center at 255 and adds 60 to each of the four neighbours.
    			if((Math.random()*5.0 < 1.0) && x<size-1 && y<size-1)
    			{
    	            tmap[(x+(y*size))*4] = addSaturated(brightness,tmap[(x+(y*size))*4]);
    	            tmap[(x+(y*size))*4+1] = addSaturated(brightness,tmap[(x+(y*size))*4+1]);
    	            tmap[(x+(y*size))*4+2] = addSaturated(brightness,tmap[(x+(y*size))*4+2]);
    	        	tmap[(x+1+(y*size))*4] = addSaturated(brightness/2,tmap[(x+1+(y*size))*4]);
    	            tmap[(x+1+(y*size))*4+1] = addSaturated(brightness/2,tmap[(x+1+(y*size))*4+1]);
    	            tmap[(x+1+(y*size))*4+2] = addSaturated(brightness/2,tmap[(x+1+(y*size))*4+2]);
    	        	tmap[(x+((y+1)*size))*4] = addSaturated(brightness/2,tmap[(x+((y+1)*size))*4]);
    	            tmap[(x+((y+1)*size))*4+1] = addSaturated(brightness/2,tmap[(x+((y+1)*size))*4+1]);
    	            tmap[(x+((y+1)*size))*4+2] = addSaturated(brightness/2,tmap[(x+((y+1)*size))*4+2]);
    	        	tmap[(x-1+(y*size))*4] = addSaturated(brightness/2,tmap[(x-1+(y*size))*4]);
    	            tmap[(x-1+(y*size))*4+1] = addSaturated(brightness/2,tmap[(x-1+(y*size))*4+1]);
    	            tmap[(x-1+(y*size))*4+2] = addSaturated(brightness/2,tmap[(x-1+(y*size))*4+2]);
    	        	tmap[(x+((y-1)*size))*4] = addSaturated(brightness/2,tmap[(x+((y-1)*size))*4]);
    	            tmap[(x+((y-1)*size))*4+1] = addSaturated(brightness/2,tmap[(x+((y-1)*size))*4+1]);
    	            tmap[(x+((y-1)*size))*4+2] = addSaturated(brightness/2,tmap[(x+((y-1)*size))*4+2]);
                }
    			else
    			{
    				tmap[(x+(y*size))*4] = addSaturated(brightness,tmap[(x+(y*size))*4]);
    				tmap[(x+(y*size))*4+1] = addSaturated(brightness,tmap[(x+(y*size))*4+1]);
    				tmap[(x+(y*size))*4+2] = addSaturated(brightness,tmap[(x+(y*size))*4+2]);
    			}
    		}
    }
    /**
     * Reads the byte as unsigned and divides by 256, so 128 gives 0.5 and a full 255 gives about
     * 0.996 rather than 1; the light-map multiplications use this factor.
     */
    private static float bytetofloat(byte inp)
    {
    	float outp = inp;
    	if(outp<0)
    	{
    		outp += 256;
    	}
    	return outp/256.0f;
    }
    /**
     * Uses feather .85.
     */
    public static WTBitmap GetVerticalFractalEx(WT wt, int size, float brightness, boolean inverse)
    {
        return GetVerticalFractalEx(wt,size,brightness,inverse,.85);
    }
    /**
     * Builds the vertical light map and the two-layer color map at the same size, then multiplies
     * every byte, alpha included, by light times brightness, clamped by maxcolor. Returns null
     * when size is not a power of two; the light map is built first in either case.
     */
    public static WTBitmap GetVerticalFractalEx(WT wt, int size, float brightness, boolean inverse, double feather)
    {
    	
    	
    	byte[] vmap = GetVerticalLightmapBytes(size,size,feather,inverse);
		byte[] map = Get2LayerByte(size);
		if(map == null) return null;
    	for(int i = 0;i<size*size;i++)
    	{
    		// Only channel 0 of the lightmap is read, since all four of its channels hold the same
    		// value. Example: pixel 200, lightmap 128 (0.5) and brightness 1.3 give 130.
    		map[i*4  ]   = maxcolor(bytevalue(map[i*4  ])*bytetofloat(vmap[i*4  ])*brightness);
        	map[i*4+1]   = maxcolor(bytevalue(map[i*4+1])*bytetofloat(vmap[i*4  ])*brightness);
        	map[i*4+2]   = maxcolor(bytevalue(map[i*4+2])*bytetofloat(vmap[i*4  ])*brightness);
        	map[i*4+3]   = maxcolor(bytevalue(map[i*4+3])*bytetofloat(vmap[i*4  ])*brightness);
    	}
    	WTBitmap bmap =  wt.createBlankBitmap(size, size);
        bmap.copyRectFromByteArray(map);
        map = null;
		vmap = null;
        return bmap;
    }
    /**
     * Unsigned value of a byte from 0 to 255 without scaling, so -56 becomes 200.
     */
    static float bytevalue(byte a)
    {
    	float outp = a;
    	if(outp<0) return outp + 256.0f;
    	else return outp;
    }
    /**
     * Reseeds at once, so the next CreateFloatFractalmap or GetFractalMapBytes call starts a fresh
     * sequence. The layered generators call this with the stored seed on every run, which is why
     * they repeat while single-layer maps keep drawing new numbers.
     */
    public static void SetRandomSeed(long seed)
    {
    	backup_seed = seed; //Seed #1 is stored in case you want to reapply it later.
        rand.setSeed(seed);
    }
    
    /**
     * Scatters size*size random dots over a disc centred in a black square, using Math.random for
     * brightness (0 to 254), radius (below size/2) and angle. About one dot in five also lights
     * its four neighbours at half brightness, each neighbour checked against the edges. Alpha
     * bytes are never written and stay 0.
     */
    public static WTBitmap GetRoundPulsarBitmap(WT wt, int size)
    {
        byte map[];

        //Get a byte map
        map = new byte[size*size*4];
        if(map == null)
        {
            return null;
        }

        //Create the bitmap
        WTBitmap bitmapout;
        bitmapout = wt.createBlankBitmap(size, size);
        
        for(int i = 0;i<size*size;i++)
        {
        	//Random point inside the circle
        	int brightness = (int)(Math.random()*255.0);
        	double dist = Math.random()*(size/2);
        	double angle = Math.random()*360;
        	// The radius stays below size/2 and the cast truncates toward zero, so the offset lies
        	// between -(size/2-1) and size/2-1. With size 64, x ranges from 1 to 63, so the centre
        	// write stays inside the map.
        	int x = (int)(Math.cos(angle*Math.PI/180.0)*dist)+(size/2);
        	int y = (int)(Math.sin(angle*Math.PI/180.0)*dist)+(size/2);
        	if((Math.random()*5.0 < 1.0))
        	{
	            map[(x+(y*size))*4] = addSaturated(brightness,map[(x+(y*size))*4]);
	            map[(x+(y*size))*4+1] = addSaturated(brightness,map[(x+(y*size))*4+1]);
	            map[(x+(y*size))*4+2] = addSaturated(brightness,map[(x+(y*size))*4+2]);
	        	if(x<size-1)
	        	{
		        	map[(x+1+(y*size))*4] = addSaturated(brightness/2,map[(x+1+(y*size))*4]);
		            map[(x+1+(y*size))*4+1] = addSaturated(brightness/2,map[(x+1+(y*size))*4+1]);
		            map[(x+1+(y*size))*4+2] = addSaturated(brightness/2,map[(x+1+(y*size))*4+2]);
	        	}
	        	if(y<size-1)
	        	{
		        	map[(x+((y+1)*size))*4] = addSaturated(brightness/2,map[(x+((y+1)*size))*4]);
		            map[(x+((y+1)*size))*4+1] = addSaturated(brightness/2,map[(x+((y+1)*size))*4+1]);
		            map[(x+((y+1)*size))*4+2] = addSaturated(brightness/2,map[(x+((y+1)*size))*4+2]);
	        	}
	        	if(x>0)
	        	{
		        	map[(x-1+(y*size))*4] = addSaturated(brightness/2,map[(x-1+(y*size))*4]);
		            map[(x-1+(y*size))*4+1] = addSaturated(brightness/2,map[(x-1+(y*size))*4+1]);
		            map[(x-1+(y*size))*4+2] = addSaturated(brightness/2,map[(x-1+(y*size))*4+2]);
	        	}
	        	if(y>0)
	        	{
		        	map[(x+((y-1)*size))*4] = addSaturated(brightness/2,map[(x+((y-1)*size))*4]);
		            map[(x+((y-1)*size))*4+1] = addSaturated(brightness/2,map[(x+((y-1)*size))*4+1]);
		            map[(x+((y-1)*size))*4+2] = addSaturated(brightness/2,map[(x+((y-1)*size))*4+2]);
	        	}
            }
        	else if(x < size && y < size && y >= 0 && x >= 0)
        	{
	            map[(x+(y*size))*4] = addSaturated(brightness,map[(x+(y*size))*4]);
	            map[(x+(y*size))*4+1] = addSaturated(brightness,map[(x+(y*size))*4+1]);
	            map[(x+(y*size))*4+2] = addSaturated(brightness,map[(x+(y*size))*4+2]);
        		
        	}
        }
        
        //Copy our map to it
        bitmapout.copyRectFromByteArray(map);
        //Get rid of our map
        map = null;
        //Return the resulting map
        return bitmapout;
    }
    /**
     * Uses feather .8 and no inversion.
     */
    public static WTBitmap GetRoundLightmap(WT wt, int size)
    {
        return GetRoundLightmap(wt, size, .8, false);
    }
    /**
     * Copies GetRoundLightmapBytes into a size-by-size bitmap.
     */
    public static WTBitmap GetRoundLightmap(WT wt, int size, double feather, boolean inverse)
    {
    	byte[] bmap = GetRoundLightmapBytes(size, feather,inverse);
        //Create the bitmap
        WTBitmap bitmapout;
        bitmapout = wt.createBlankBitmap(size, size);
    	//Copy our light map to it
    	bitmapout.copyRectFromByteArray(bmap);
    	//Get rid of our light map
    	bmap = null;
    	//Return the resulting map
    	return bitmapout;
    }
    
    /**
     * Clamps a float to 0..255 before the byte cast and truncates fractions. Example: 300 stores
     * 255 and -4 stores 0.
     */
    private static byte maxcolor(float in)
    {
    	if(in > 255)return (byte)255;
    	if(in < 0)return (byte)0;
    	return (byte)in;
    }

    /**
     * Uses feather .85.
     */
    public static WTBitmap GetVerticalFractal(WT wt, int size, float brightness, boolean inverse)
    {
        return GetVerticalFractal(wt,size,brightness,inverse,.85);
    }
    /**
     * Single-layer version of GetVerticalFractalEx: the color1/color2 map from GetFractalMapBytes,
     * which continues the current random sequence, multiplied by the vertical light map and
     * brightness.
     */
    public static WTBitmap GetVerticalFractal(WT wt, int size, float brightness, boolean inverse, double feather)
    {
    	
    	
    	byte[] vmap = GetVerticalLightmapBytes(size,size,feather,inverse);
		byte[] map = GetFractalMapBytes(size);
		if(map == null) return null;
    	for(int i = 0;i<size*size;i++)
    	{
    		map[i*4  ]   = maxcolor(bytevalue(map[i*4  ])*bytetofloat(vmap[i*4  ])*brightness);
        	map[i*4+1]   = maxcolor(bytevalue(map[i*4+1])*bytetofloat(vmap[i*4  ])*brightness);
        	map[i*4+2]   = maxcolor(bytevalue(map[i*4+2])*bytetofloat(vmap[i*4  ])*brightness);
        	map[i*4+3]   = maxcolor(bytevalue(map[i*4+3])*bytetofloat(vmap[i*4  ])*brightness);
    	}
    	WTBitmap bmap =  wt.createBlankBitmap(size, size);
        bmap.copyRectFromByteArray(map);
        map = null;
		vmap = null;
        return bmap;
    }
    
    
    /**
     * Two-layer map with size*2 random stars added as in AddStars, and no light map. The bitmap is
     * created before the stars are drawn; only the final copy needs the finished bytes.
     */
    public static WTBitmap GetStarBitmapEx(WT wt, int size)
    {
        byte map[] = Get2LayerByte(size);
        if(map == null)
        {
            return null;
        }
        WTBitmap bitmapout =  wt.createBlankBitmap(size, size);
        
        for(int i = 0;i<size*2;i++)
        {
        	//Random star
        	int brightness = (int)(Math.random()*150.0);
        	int x = (int)(Math.random()*(size-2)+1);
        	int y = (int)(Math.random()*(size-2)+1);
        	if((Math.random()*5.0 < 1.0) && x<size-1 && y<size-1)
        	{
	            map[(x+(y*size))*4] = addSaturated(brightness,map[(x+(y*size))*4]);
	            map[(x+(y*size))*4+1] = addSaturated(brightness,map[(x+(y*size))*4+1]);
	            map[(x+(y*size))*4+2] = addSaturated(brightness,map[(x+(y*size))*4+2]);
	        	map[(x+1+(y*size))*4] = addSaturated(brightness/2,map[(x+1+(y*size))*4]);
	            map[(x+1+(y*size))*4+1] = addSaturated(brightness/2,map[(x+1+(y*size))*4+1]);
	            map[(x+1+(y*size))*4+2] = addSaturated(brightness/2,map[(x+1+(y*size))*4+2]);
	        	map[(x+((y+1)*size))*4] = addSaturated(brightness/2,map[(x+((y+1)*size))*4]);
	            map[(x+((y+1)*size))*4+1] = addSaturated(brightness/2,map[(x+((y+1)*size))*4+1]);
	            map[(x+((y+1)*size))*4+2] = addSaturated(brightness/2,map[(x+((y+1)*size))*4+2]);
	        	map[(x-1+(y*size))*4] = addSaturated(brightness/2,map[(x-1+(y*size))*4]);
	            map[(x-1+(y*size))*4+1] = addSaturated(brightness/2,map[(x-1+(y*size))*4+1]);
	            map[(x-1+(y*size))*4+2] = addSaturated(brightness/2,map[(x-1+(y*size))*4+2]);
	        	map[(x+((y-1)*size))*4] = addSaturated(brightness/2,map[(x+((y-1)*size))*4]);
	            map[(x+((y-1)*size))*4+1] = addSaturated(brightness/2,map[(x+((y-1)*size))*4+1]);
	            map[(x+((y-1)*size))*4+2] = addSaturated(brightness/2,map[(x+((y-1)*size))*4+2]);
        	}
        	else
        	{
	            map[(x+(y*size))*4] = addSaturated(brightness,map[(x+(y*size))*4]);
	            map[(x+(y*size))*4+1] = addSaturated(brightness,map[(x+(y*size))*4+1]);
	            map[(x+(y*size))*4+2] = addSaturated(brightness,map[(x+(y*size))*4+2]);
        		
        	}
        }
        
        //Copy our fractal map to it
        bitmapout.copyRectFromByteArray(map);
        //Get rid of our fractal map
        map = null;
        //Return the resulting map
        return bitmapout;
    }
    
    /**
     * Radial counterpart of GetVerticalLightmapBytes: the gray level depends on the distance from
     * pixel (size/2, size/2) instead of the row distance, so the light forms a disc. Example: size
     * 64 and feather .8 give 255 at the centre; pixel (48,32) has scaled distance 12.8, and cos(36
     * degrees) gives 206; a corner at distance 45.25 scales to 36.2, past 32, so it gets 0.
     */
    public static byte[] GetRoundLightmapBytes(int size, double feather, boolean inverse)
    {
    	byte[] bitmapout = new byte[size*size*4];
        if(bitmapout == null)
        {
            return null;
        }
    	double dist = 0;
    	int dist2 = size/2;
    	int height;
		double y2 = 0;
    	for(int y = 0;y<size;y++)
    	{
        	for(int x = 0;x<size;x++)
        	{
        		dist = Math.sqrt(((y-dist2)*(y-dist2))+((x-dist2)*(x-dist2))); //Basic pythagoras
        		y2 = dist*feather;
        		height = (y2>=dist2)?(0):((int)(255.0*Math.cos(((y2/dist2)*90)* ((Math.PI)/180) ))); //Deg2rad on a cosine triangle
            	if(inverse) height = (y2>=dist2)?(255):((int)(255.0*Math.sin(((y2/dist2)*90.0)* ((Math.PI)/180) ))); //Deg2rad on a sine triangle
        		//RGB32
        		bitmapout[(x+(y*size))*4] = (byte)height;
        		bitmapout[(x+(y*size))*4+1] = (byte)height;
        		bitmapout[(x+(y*size))*4+2] = (byte)height;
        		bitmapout[(x+(y*size))*4+3] = (byte)height;
        	}
    	}
    	//Return the resulting map
    	return bitmapout;
    }
    /**
     * Linear radial ramp rather than a curve: 0 at the centre, rising with distance times feather
     * over size/2, capped at 1. Example: size 64, feather 1 and pixel (48,32) give 16/32 = 0.5.
     * dist2 is a float but holds the truncated size/2.
     */
    public static float[] GetRoundLightmapFloats(int size, double feather, boolean inverse)
    {
    	float bitmapout[] = new float[size*size];
        if(bitmapout == null)
        {
            return null;
        }
    	double dist = 0;
    	float dist2 = size/2;
    	for(int y = 0;y<size;y++)
    	{
        	for(int x = 0;x<size;x++)
        	{
        		dist = Math.sqrt(((y-dist2)*(y-dist2))+((x-dist2)*(x-dist2))); //Basic pythagoras
        		bitmapout[(x+(y*size))] = (float)Math.min(1.0,dist*feather/dist2);
        	}
    	}
    	//Return the resulting map
    	return bitmapout;
    }
    
    /**
     * Builds four normalized maps, each after reseeding the shared generator: backmap from
     * backup_seed, submap from random_seed2, xmap from mixing_seed and a rectifier from
     * mixing_seed+1. Backmap picks a blend of color1 and color2, which is mixed with the
     * color3/color4 layer and then pulled toward color2 where the rectifier is high. Only the
     * three color bytes are written, so alpha stays 0.
     */
    public static byte[] Get2LayerCloudByte(int size)
    {
        float backmap[];
        
    	SetRandomSeed(backup_seed);
    	backmap = CreateFloatFractalmap(size, 10000.0f, true); 
    	if(backmap == null) return null;
    	
    	rand.setSeed(random_seed2);
        float submap[] = CreateFloatFractalmap(size, 10000.0f, true); 
        
        rand.setSeed(mixing_seed);
        float xmap[] = CreateFloatFractalmap(size, 10000.0f, true); 
        
        rand.setSeed(mixing_seed+1);
        float rectifier_map[] = CreateFloatFractalmap(size, 10000.0f, true); 

        //Allocate the map
        byte map[] = new byte[size*size*4];
        
        
        //Mix our tectonic plates together
        float basinsize = 0.4f;
        float flow = 0;
        float backdepth = 0;
        float[] backcolor = new float[3];
        
        for(int i = 0;i<size*size;i++)
        {
        	// Backmap values at or below basinsize give depth 0, and those at or above twice
        	// basinsize give 1. With 0.4, a value of 0.6 gives (0.6-0.4)/0.4 = 0.5.
        	backdepth = (backmap[i]-basinsize)/basinsize;
        	if(backdepth < 0)backdepth = 0;
        	if(backdepth > 1)backdepth = 1;
        	
        	
        	backcolor[0]  = (color1[0]*backdepth + (1.0f-backdepth)*color2[0]);
        	backcolor[1]  = (color1[1]*backdepth + (1.0f-backdepth)*color2[1]);
        	backcolor[2]  = (color1[2]*backdepth + (1.0f-backdepth)*color2[2]);
            
        	// Flow is zero wherever depth is zero, so the final pull toward color2 acts only in
        	// the deep areas.
        	flow = backdepth*rectifier_map[i];
        	
        	// This reduces to (backdepth + xmap)/3, so it ranges from 0 to 2/3. Depth 0.5 and xmap
        	// 0.4 give 0.3, which weights the back color 0.3 and the color3/color4 layer 0.7.
        	float blue_factor = ( xmap[i]*backdepth + backdepth + (1.0f-backdepth)*xmap[i] )/3.0f;
        	
            // Byte 2 gets red, 1 green and 0 blue. Every weight here lies in 0..1, so each result
            // is a weighted average of color components.
            map[i*4+2]   = (byte)( (backcolor[0]*blue_factor + (1.0f - blue_factor)*(submap[i]*color3[0] + (1.0f-submap[i])* color4[0]))*(1.0f-flow) + flow*color2[0]);
            map[i*4+1] = (byte)( (backcolor[1]*blue_factor + (1.0f - blue_factor)*(submap[i]*color3[1] + (1.0f-submap[i])* color4[1] ))*(1.0f-flow) + flow*color2[1]);
            map[i*4] = (byte)( (backcolor[2]*blue_factor + (1.0f - blue_factor)*(submap[i]*color3[2] + (1.0f-submap[i])* color4[2] ))*(1.0f-flow) + flow*color2[2]);
            
            
            
        }
        
        //Return
        return map;
    }
    
    /**
     * Unlike SetRandomSeed, this does not touch the generator now.
     */
    public static void SetRandomSeed2(long seed)
    {
    	random_seed2 = seed; //Seed #2 is stored and applied when the layered maps are built.
    }
    
    /**
     * Subtracts in from the unsigned value of out, floored at 0. With out 244, in 100 gives 144 and
     * any in of 244 or more gives 0.
     */
    private static byte subtractSaturated(int in, int out)
    {
       	if(out<0)out += 256;
       	if((out-in) <= 0) return (byte)0;
       	else return (byte)(out-in);
    }
    /**
     * Color2 is the first-layer color for a normalized height of 0; Get2LayerByte compares it with
     * color1 on red, green and blue only.
     */
    public static void SetColor2(int r, int g, int b)
    {
    	SetColor2(r,g,b,0xff);
    }
    
    public static void SetColor2(int r, int g, int b, int a)
    {
    	color2[0] = r;
    	color2[1] = g;
    	color2[2] = b;
     	color2[3] = a;
    }
    /**
     * Uses brightness 1.3, no inversion and feather .85.
     */
    public static WTBitmap GetRoundStarFractalEx(WT wt, int size)
    {
        return GetRoundStarFractalEx(wt,size,1.3f,false,.85);
    }
    /**
     * Adds stars to the two-layer map before lighting, then multiplies by the radial light map, so
     * stars fade toward the rim along with the rest of the texture.
     */
    public static WTBitmap GetRoundStarFractalEx(WT wt, int size, float brightness, boolean inverse, double feather)
    {
    	
    	
    	byte[] vmap = GetRoundLightmapBytes(size,feather,inverse);
		byte[] map = Get2LayerByte(size);
		if(map == null) return null;
        
        AddStars(map,size);
        
        //Apply the light map
		for(int i = 0;i<size*size;i++)
		{
			map[i*4  ]   = maxcolor(bytevalue(map[i*4  ])*bytetofloat(vmap[i*4  ])*brightness);
	    	map[i*4+1]   = maxcolor(bytevalue(map[i*4+1])*bytetofloat(vmap[i*4  ])*brightness);
	    	map[i*4+2]   = maxcolor(bytevalue(map[i*4+2])*bytetofloat(vmap[i*4  ])*brightness);
	    	map[i*4+3]   = maxcolor(bytevalue(map[i*4+3])*bytetofloat(vmap[i*4  ])*brightness);
		}
    	
    	WTBitmap bmap =  wt.createBlankBitmap(size, size);
        bmap.copyRectFromByteArray(map);
        map = null;
		vmap = null;
        return bmap;
    }
    /**
     * Uses brightness 1.0, no inversion and feather .85.
     */
    public static WTBitmap GetRoundFractalEx(WT wt, int size)
    {
        return GetRoundFractalEx(wt,size,1.0f,false,.85);
    }
    /**
     * Two-layer map multiplied by the radial light map and brightness, with each byte clamped by
     * maxcolor.
     */
    public static WTBitmap GetRoundFractalEx(WT wt, int size, float brightness, boolean inverse, double feather)
    {
    	
    	
    	byte[] vmap = GetRoundLightmapBytes(size,feather,inverse);
		byte[] map = Get2LayerByte(size);
		if(map == null) return null;
		for(int i = 0;i<size*size;i++)
    	{
    		map[i*4  ]   = maxcolor(bytevalue(map[i*4  ])*bytetofloat(vmap[i*4  ])*brightness);
        	map[i*4+1]   = maxcolor(bytevalue(map[i*4+1])*bytetofloat(vmap[i*4  ])*brightness);
        	map[i*4+2]   = maxcolor(bytevalue(map[i*4+2])*bytetofloat(vmap[i*4  ])*brightness);
        	map[i*4+3]   = maxcolor(bytevalue(map[i*4+3])*bytetofloat(vmap[i*4  ])*brightness);
    	}
    	WTBitmap bmap =  wt.createBlankBitmap(size, size);
        bmap.copyRectFromByteArray(map);
        map = null;
		vmap = null;
        return bmap;
    }
    /**
     * Passes feather .7, lower than the .85 the other vertical wrappers pass.
     */
    public static WTBitmap GetVerticalStarFractalEx(WT wt, int size, float brightness, boolean inverse)
    {
        return GetVerticalStarFractalEx(wt, size, brightness,inverse,.7);
    }
    /**
     * Two-layer map with stars, then the vertical light map, so stars are dimmed along with the
     * background.
     */
    public static WTBitmap GetVerticalStarFractalEx(WT wt, int size, float brightness, boolean inverse, double feather)
    {
    	byte[] vmap = GetVerticalLightmapBytes(size,size,feather,inverse);
		byte[] map = Get2LayerByte(size);
		if(map == null) return null;
		
		AddStars(map,size);
		
		for(int i = 0;i<size*size;i++)
    	{
    		map[i*4  ]   = maxcolor(bytevalue(map[i*4  ])*bytetofloat(vmap[i*4  ])*brightness);
        	map[i*4+1]   = maxcolor(bytevalue(map[i*4+1])*bytetofloat(vmap[i*4  ])*brightness);
        	map[i*4+2]   = maxcolor(bytevalue(map[i*4+2])*bytetofloat(vmap[i*4  ])*brightness);
        	map[i*4+3]   = maxcolor(bytevalue(map[i*4+3])*bytetofloat(vmap[i*4  ])*brightness);
    	}
		WTBitmap bmap =  wt.createBlankBitmap(size, size);
        bmap.copyRectFromByteArray(map);
        map = null;
		vmap = null;
        return bmap;
    }
    
    /**
     * Uses brightness 1.3, no inversion and feather .85.
     */
    public static WTBitmap GetRoundFractal(WT wt, int size)
    {
        return GetRoundFractal(wt,size,1.3f,false,.85);
    }
    /**
     * Single-layer color1/color2 map multiplied by the radial light map and brightness.
     */
    public static WTBitmap GetRoundFractal(WT wt, int size, float brightness, boolean inverse, double feather)
    {
    	
    	
    	byte[] vmap = GetRoundLightmapBytes(size,feather,inverse);
		byte[] map = GetFractalMapBytes(size);
		if(map == null) return null;
    	for(int i = 0;i<size*size;i++)
    	{
    		map[i*4  ]   = maxcolor(bytevalue(map[i*4  ])*bytetofloat(vmap[i*4  ])*brightness);
        	map[i*4+1]   = maxcolor(bytevalue(map[i*4+1])*bytetofloat(vmap[i*4  ])*brightness);
        	map[i*4+2]   = maxcolor(bytevalue(map[i*4+2])*bytetofloat(vmap[i*4  ])*brightness);
        	map[i*4+3]   = maxcolor(bytevalue(map[i*4+3])*bytetofloat(vmap[i*4  ])*brightness);
    	}
    	WTBitmap bmap =  wt.createBlankBitmap(size, size);
        bmap.copyRectFromByteArray(map);
        map = null;
		vmap = null;
        return bmap;
    }
    public static WTBitmap GetVerticalStarFractal(WT wt, int size, float brightness, boolean inverse)
    {
        return GetVerticalStarFractal(wt, size, brightness,inverse,.85);
    }
    /**
     * Single-layer map with stars, then the vertical light map.
     */
    public static WTBitmap GetVerticalStarFractal(WT wt, int size, float brightness, boolean inverse, double feather)
    {
    	byte[] vmap = GetVerticalLightmapBytes(size,size,feather,inverse);
		byte[] map = GetFractalMapBytes(size);
		if(map == null) return null;
		
		
		AddStars(map,size);
		
		
		
		for(int i = 0;i<size*size;i++)
    	{
    		map[i*4  ]   = maxcolor(bytevalue(map[i*4  ])*bytetofloat(vmap[i*4  ])*brightness);
        	map[i*4+1]   = maxcolor(bytevalue(map[i*4+1])*bytetofloat(vmap[i*4  ])*brightness);
        	map[i*4+2]   = maxcolor(bytevalue(map[i*4+2])*bytetofloat(vmap[i*4  ])*brightness);
        	map[i*4+3]   = maxcolor(bytevalue(map[i*4+3])*bytetofloat(vmap[i*4  ])*brightness);
    	}
		WTBitmap bmap =  wt.createBlankBitmap(size, size);
        bmap.copyRectFromByteArray(map);
        map = null;
		vmap = null;
        return bmap;
    }
    /**
     * Adds in to the unsigned value of out and caps the sum at 255. With out stored as -56 (200),
     * in 100 gives 255 and in 40 gives 240.
     */
    private static byte addSaturated(int in, int out)
    {
    	if(out<0)out += 256;
    	if((in+out) >= 255) return (byte)255;
    	else return (byte)(in+out);
    }
    /**
     * Leaves heights unnormalized; callers then read minimum and normalize to scale them.
     */
    public static float[] CreateFloatFractalmap(int size, float roughness)
    {
        return CreateFloatFractalmap(size,roughness,false);
    }
    /**
     * Runs diamond-square on a size-by-size wrapping grid. One random corner seeds it. Each level
     * halves the cell size, setting cell centres in SquarePass and then edge midpoints in
     * DiamondPass, and adds noise whose range shrinks from level to level. Resets and refills the
     * shared minimum and normalize, so the previous map's range is lost.
     */
    public static float[] CreateFloatFractalmap(int size, float roughness, boolean normalize2)
    {
        //Get an int
        int i = 0;
        boolean powerOfTwo = false;
        //Search through all the powers of 2 that won't blow the ceiling
        for(;i<30 && powerOfTwo == false;i++)
        {
            // Only 2 to the power 0 to 29 are accepted. Size 48 matches none and returns null;
            // size 64 matches at i = 6.
            if((int)Math.pow(2.0,i) == size)
            {
                //Okay, we know this is a power of 2
                powerOfTwo = true;
            }
        }
        if(powerOfTwo == false)
        {
            return null;
        }

        //Allocate our height map
        float fractal_map[] = new float[size*size];
        // Both start at 0, so the recorded span includes 0 even when every height is positive.
        normalize = 0.0f;
        minimum = 0.0f;
        float levelRange = roughness;
        
      //Plug the corners
        SetPixel(fractal_map, size, 0,0,rand.nextFloat()*100.0f-50.0f);
        //The roughness factor itself decays by the smooth factor on every level
        float levelRoughness = roughnessFactor;
        //Do a diamond square and then smooth the sucker out
        for(i = 0;Math.pow(2.0, i) < size;i++)
        {
        	// With roughness 10000 and both factors at .9, the level ranges are 9000, then 7290,
        	// then about 5314, because the per-level multiplier itself shrinks by smoothFactor.
        	levelRange *= levelRoughness;
        	levelRoughness *= smoothFactor;
            //Do the square pass
            SquarePass(i, fractal_map, size,levelRange);
            //Now do the diamond pass
            DiamondPass(i, fractal_map, size,levelRange);
            
        }

        //Scale the height map to 0..1 if asked to
        normalize -= minimum;
        // With normalize2, every height is shifted and divided into 0..1; GetFractalMapBytes does
        // the same scaling itself after a raw call.
        if(normalize2 == true)
        for(i = 0;i<size*size;i++)
        {
        	fractal_map[i] -= minimum; //Normalize
        	fractal_map[i] /= normalize; //Normalize
        }
        //Return
        return fractal_map;
    }
    
    /**
     * Null when size is not a power of two.
     */
    public static WTBitmap GetCloudBitmap(WT wt, int size)
    {

        //Get our byte map
        byte cmap[] = Get2LayerCloudByte(size);
        if(cmap == null) return null;

        //Create the bitmap
        WTBitmap bitmapout;
        bitmapout = wt.createBlankBitmap(size, size);
        //Copy our fractal map to it
        bitmapout.copyRectFromByteArray(cmap);
        //Get rid of our fractal map
        cmap = null;
        //Return the resulting map
        return bitmapout;
    }
    /**
     * Builds three normalized maps after reseeding: the color1/color2 layer from backup_seed, the
     * color3/color4 layer from random_seed2 and the mixing map from mixing_seed. The mixing value
     * weights the first layer against the second for each pixel.
     */
    public static byte[] Get2LayerByte(int size)
    {
        float map[];
    	SetRandomSeed(backup_seed);
        // When both colors of a pair match on red, green and blue the layer is flat, so a zero
        // array replaces the fractal; zero selects color2 (or color4), alpha included.
        if(color1[0] == color2[0] && color1[1] == color2[1] && color1[2] == color2[2])
        {
            map = new float[size*size];
        }
        else map = CreateFloatFractalmap(size, 10000.0f, true); 
        if(map == null)
        {
            return null;
        }

    	rand.setSeed(random_seed2);
        float submap[];
        if(color3[0] == color4[0] && color3[1] == color4[1] && color3[2] == color4[2])
        {
            submap = new float[size*size];
        }
        else submap = CreateFloatFractalmap(size, 10000.0f, true); 
        if(submap == null)
        {
            return null;
        }
        
        rand.setSeed(mixing_seed);
        float xmap[] = CreateFloatFractalmap(size, 10000.0f, true); 
        if(xmap == null)
        {
            return null;
        }

        //Allocate the map
        byte map2[] = new byte[size*size*4];
        // Example on blue: layer one 200, layer two 40 and mixing 0.75 give 0.75*200 + 0.25*40 =
        // 160. Mixing 1 shows only the first layer and 0 only the second.
        for(int i = 0;i<size*size;i++)
        {
        	//Blend the two color layers using the mixing map

            map2[i*4]   = (byte)( (map[i]*color1[2] + (1.0f-map[i])* color2[2])*xmap[i] + (1.0f-xmap[i])*(submap[i]*color3[2] + (1.0f-submap[i])* color4[2]) );
            map2[i*4+1] = (byte)( (map[i]*color1[1] + (1.0f-map[i])* color2[1])*xmap[i] + (1.0f-xmap[i])*(submap[i]*color3[1] + (1.0f-submap[i])* color4[1] ));
            map2[i*4+2] = (byte)( (map[i]*color1[0] + (1.0f-map[i])* color2[0])*xmap[i] + (1.0f-xmap[i])*(submap[i]*color3[0] + (1.0f-submap[i])* color4[0] ));
            map2[i*4+3] = (byte)( (map[i]*color1[3] + (1.0f-map[i])* color2[3])*xmap[i] + (1.0f-xmap[i])*(submap[i]*color3[3] + (1.0f-submap[i])* color4[3]) );
        }
        
        //Return
        return map2;
    }
    /**
     * Per-level decay of the roughness multiplier; smaller values make the noise shrink faster
     * across levels.
     */
    public static void SetSmoothFactor(float factor)
    {
    	smoothFactor = factor;
    }
    /**
     * Noise multiplier at the first level and the starting point of the decay.
     */
    public static void SetRoughnessFactor(float factor)
    {
    	roughnessFactor = factor;
    }
    /**
     * Color3 is the second-layer color for a normalized height of 1; alpha defaults to 0xff.
     */
    public static void SetColor3(int r, int g, int b)
    {
    	SetColor3(r,g,b,0xff);
    }
    
    public static void SetColor3(int r, int g, int b, int a)
    {
    	color3[0] = r;
    	color3[1] = g;
    	color3[2] = b;
    	color3[3] = a;
    }
    /**
     * Does not reseed, so successive calls draw new random numbers and give different maps.
     */
    public static byte[] GetFractalMapBytes(int size)
    {
    	
        
    	//Allocate our height map
        float fractal_map[] = CreateFloatFractalmap(size, 10000.0f); 
        if(fractal_map == null)//We weren't given a valid size
        {
            return null;
        }

        //Now take our abstract height map information and map it to colorful pixels
        byte[] map;
        map = new byte[size*size*4];
        // Byte 0 gets blue, 1 green, 2 red and 3 alpha. Example: normalized height 0.25, color1
        // red 0 and color2 red 255 give 0.75*255 = 191 in byte 2.
        for(int i = 0;i<size*size;i++)
        {
            //Not necessary to normalize but it makes the flats more colorful
        	fractal_map[i] -= minimum;
        	fractal_map[i] /= normalize;

            //Colors are stored little endian
            map[i*4]   = (byte)( fractal_map[i]*color1[2] + (1.0f-fractal_map[i])* color2[2]  );
            map[i*4+1] = (byte)( fractal_map[i]*color1[1] + (1.0f-fractal_map[i])* color2[1] );
            map[i*4+2] = (byte)( fractal_map[i]*color1[0] + (1.0f-fractal_map[i])* color2[0] );
            map[i*4+3] = (byte)( fractal_map[i]*color1[3] + (1.0f-fractal_map[i])* color2[3] );
        }
        //Set up pointers for garbage collection
        fractal_map = null;
        //Return
        return map;
    }
    /**
     * Color4 is the second-layer color for a normalized height of 0 and the flat fill when it
     * matches color3.
     */
    public static void SetColor4(int r, int g, int b)
    {
    	SetColor4(r,g,b,0xff);
    }
    
    public static void SetColor4(int r, int g, int b, int a)
    {
    	color4[0] = r;
    	color4[1] = g;
    	color4[2] = b;
    	color4[3] = a;
    }
    /**
     * Single-layer map with size*2 random stars and no light map.
     */
    public static WTBitmap GetStarBitmap(WT wt, int size)
    {
        byte map[] = GetFractalMapBytes(size);
        if(map == null)
        {
            return null;
        }
        WTBitmap bitmapout =  wt.createBlankBitmap(size, size);
        
        for(int i = 0;i<size*2;i++)
        {
        	//Random star
        	int brightness = (int)(Math.random()*150.0);
        	int x = (int)(Math.random()*(size-2)+1);
        	int y = (int)(Math.random()*(size-2)+1);
        	if((Math.random()*5.0 < 1.0) && x<size-1 && y<size-1)
        	{
	            map[(x+(y*size))*4] = addSaturated(brightness,map[(x+(y*size))*4]);
	            map[(x+(y*size))*4+1] = addSaturated(brightness,map[(x+(y*size))*4+1]);
	            map[(x+(y*size))*4+2] = addSaturated(brightness,map[(x+(y*size))*4+2]);
	        	map[(x+1+(y*size))*4] = addSaturated(brightness/2,map[(x+1+(y*size))*4]);
	            map[(x+1+(y*size))*4+1] = addSaturated(brightness/2,map[(x+1+(y*size))*4+1]);
	            map[(x+1+(y*size))*4+2] = addSaturated(brightness/2,map[(x+1+(y*size))*4+2]);
	        	map[(x+((y+1)*size))*4] = addSaturated(brightness/2,map[(x+((y+1)*size))*4]);
	            map[(x+((y+1)*size))*4+1] = addSaturated(brightness/2,map[(x+((y+1)*size))*4+1]);
	            map[(x+((y+1)*size))*4+2] = addSaturated(brightness/2,map[(x+((y+1)*size))*4+2]);
	        	map[(x-1+(y*size))*4] = addSaturated(brightness/2,map[(x-1+(y*size))*4]);
	            map[(x-1+(y*size))*4+1] = addSaturated(brightness/2,map[(x-1+(y*size))*4+1]);
	            map[(x-1+(y*size))*4+2] = addSaturated(brightness/2,map[(x-1+(y*size))*4+2]);
	        	map[(x+((y-1)*size))*4] = addSaturated(brightness/2,map[(x+((y-1)*size))*4]);
	            map[(x+((y-1)*size))*4+1] = addSaturated(brightness/2,map[(x+((y-1)*size))*4+1]);
	            map[(x+((y-1)*size))*4+2] = addSaturated(brightness/2,map[(x+((y-1)*size))*4+2]);
        	}
        	else
        	{
	            map[(x+(y*size))*4] = addSaturated(brightness,map[(x+(y*size))*4]);
	            map[(x+(y*size))*4+1] = addSaturated(brightness,map[(x+(y*size))*4+1]);
	            map[(x+(y*size))*4+2] = addSaturated(brightness,map[(x+(y*size))*4+2]);
        		
        	}
        }
        
        //Copy our fractal map to it
        bitmapout.copyRectFromByteArray(map);
        //Get rid of our fractal map
        map = null;
        //Return the resulting map
        return bitmapout;
    }	
    /**
     * Must run before any setter or generator, since it allocates the four color arrays and the
     * generator. Resets color1 and color3 to opaque black and color2 and color4 to opaque white.
     * The seed goes to the generator only, not to backup_seed, which is what the layered
     * generators reseed from.
     */
    public static void Init(long seed)
    {
		color1 = new int[4];
		color1[0] = 0x00;
		color1[1] = 0x00;
		color1[2] = 0x00;
        color1[3] = 0xff;
		color2 = new int[4];
		color2[0] = 0xff;
		color2[1] = 0xff;
		color2[2] = 0xff;
        color2[3] = 0xff;
		color3 = new int[4];
		color3[0] = 0x00;
		color3[1] = 0x00;
		color3[2] = 0x00;
        color3[3] = 0xff;
		color4 = new int[4];
		color4[0] = 0xff;
		color4[1] = 0xff;
		color4[2] = 0xff;
		color4[3] = 0xff;
		//Create our main random variable
        rand = new Random(seed);
    }	

    /**
     * Copies the Get2LayerByte blend into a bitmap.
     */
    public static WTBitmap GetMulticoloredBitmap(WT wt,int size)
    {
        //Two color layers blended by a mixing map
        byte[] cmap = Get2LayerByte(size);
        //Create the bitmap
        WTBitmap bitmapout =  wt.createBlankBitmap(size,size);
        //Copy our fractal map to it
        bitmapout.copyRectFromByteArray(cmap);
        //Get rid of our fractal map
        cmap = null;
        //Return the resulting map
        return bitmapout;
    }

    
    /**
     * Starts from a uniform light gray and darkens width*height random points by 0 to 254 with
     * saturating subtraction. About one point in five also darkens its four neighbours by half,
     * with each neighbour checked against the edges. Column and row come from Math.random times
     * width and height, so they stay in range.
     */
    public static WTBitmap GetPulsarBitmap(WT wt, int width, int height)
    {
        byte map[];

        //Get a byte map
        int factor = 4;
        map = new byte[width*height*factor];
        if(map == null)
        {
            return null;
        }
        //Create the bitmap
        WTBitmap bitmapout;
        bitmapout = wt.createBlankBitmap(width, height);
        
        // Every byte is filled, alpha included, so alpha stays 244 while only the color bytes are
        // darkened.
        for(int i = 0;i<width*height*factor;i++)
        	map[i] = (byte)244;
        for(int i = 0;i<width*height;i++)
        {
        	//Random dark point
        	int brightness = (int)(Math.random()*255.0);
        	int x = (int)(Math.random()*width);
        	int y = (int)(Math.random()*height);
        	if((Math.random()*5.0 < 1.0))
        	{
	            map[(x+(y*width))*4] = subtractSaturated(brightness,map[(x+(y*width))*4]);
	            map[(x+(y*width))*4+1] = subtractSaturated(brightness,map[(x+(y*width))*4+1]);
	            map[(x+(y*width))*4+2] = subtractSaturated(brightness,map[(x+(y*width))*4+2]);
	        	if(x<width-1)
	        	{
	        		map[(x+1+(y*width))*4] = subtractSaturated(brightness/2,map[(x+1+(y*width))*4]);
		            map[(x+1+(y*width))*4+1] = subtractSaturated(brightness/2,map[(x+1+(y*width))*4+1]);
		            map[(x+1+(y*width))*4+2] = subtractSaturated(brightness/2,map[(x+1+(y*width))*4+2]);
	        	}
	        	if(y<height-1)
	        	{
	        		map[(x+((y+1)*width))*4] = subtractSaturated(brightness/2,map[(x+((y+1)*width))*4]);
		            map[(x+((y+1)*width))*4+1] = subtractSaturated(brightness/2,map[(x+((y+1)*width))*4+1]);
		            map[(x+((y+1)*width))*4+2] = subtractSaturated(brightness/2,map[(x+((y+1)*width))*4+2]);
	        	}
	        	if(x>0)
	        	{
	        		map[(x-1+(y*width))*4] = subtractSaturated(brightness/2,map[(x-1+(y*width))*4]);
		            map[(x-1+(y*width))*4+1] = subtractSaturated(brightness/2,map[(x-1+(y*width))*4+1]);
		            map[(x-1+(y*width))*4+2] = subtractSaturated(brightness/2,map[(x-1+(y*width))*4+2]);
	        	}
	        	if(y>0)
	        	{
	        		map[(x+((y-1)*width))*4] = subtractSaturated(brightness/2,map[(x+((y-1)*width))*4]);
		            map[(x+((y-1)*width))*4+1] = subtractSaturated(brightness/2,map[(x+((y-1)*width))*4+1]);
		            map[(x+((y-1)*width))*4+2] = subtractSaturated(brightness/2,map[(x+((y-1)*width))*4+2]);
	        	}
	
            }
        	else if(x < width && y < height && y >= 0 && x >= 0)
        	{
        		map[(x+(y*width))*4] = subtractSaturated(brightness,map[(x+(y*width))*4]);
        		map[(x+(y*width))*4+1] = subtractSaturated(brightness,map[(x+(y*width))*4+1]);
        		map[(x+(y*width))*4+2] = subtractSaturated(brightness,map[(x+(y*width))*4+2]);
        		
            }
        }
        
        //Copy our map to it
        bitmapout.copyRectFromByteArray(map);
        //Get rid of our map
        map = null;
        //Return the resulting map
        return bitmapout;
    }
    /**
     * Vertical light map of any width and height, not only powers of two.
     */
    public static WTBitmap GetVerticalLightmap(WT wt,int width,int height,double feather, boolean inverse)
    {
    	byte[] bmap = GetVerticalLightmapBytes(width,height,feather,inverse); 
    	if(bmap == null) return null;
        //Create the bitmap
        WTBitmap bitmapout;
        bitmapout = wt.createBlankBitmap(width, height);
    	//Copy our light map to it
    	bitmapout.copyRectFromByteArray(bmap);
    	bmap = null;
    	//Return the resulting map
    	return bitmapout;
    }
    /**
     * Uses brightness 1.0, no inversion and feather .85.
     */
    public static WTBitmap GetRoundStarFractal(WT wt, int size)
    {
        return GetRoundStarFractal(wt,size,1.0f,false,.85);
    }
    /**
     * Single-layer map with stars, then the radial light map.
     */
    public static WTBitmap GetRoundStarFractal(WT wt, int size, float brightness, boolean inverse, double feather)
    {
    	
    	
    	byte[] vmap = GetRoundLightmapBytes(size,feather,inverse);
		byte[] map = GetFractalMapBytes(size);
		if(map == null) return null;
		
		AddStars(map,size);
		
    	for(int i = 0;i<size*size;i++)
    	{
    		map[i*4  ]   = maxcolor(bytevalue(map[i*4  ])*bytetofloat(vmap[i*4  ])*brightness);
        	map[i*4+1]   = maxcolor(bytevalue(map[i*4+1])*bytetofloat(vmap[i*4  ])*brightness);
        	map[i*4+2]   = maxcolor(bytevalue(map[i*4+2])*bytetofloat(vmap[i*4  ])*brightness);
        	map[i*4+3]   = maxcolor(bytevalue(map[i*4+3])*bytetofloat(vmap[i*4  ])*brightness);
    	}
    	WTBitmap bmap =  wt.createBlankBitmap(size, size);
        bmap.copyRectFromByteArray(map);
        map = null;
		vmap = null;
        return bmap;
    }
	
    /**
     * At level i the grid is cut into cells of size/2^i. Each cell's centre becomes the mean of
     * its four corners plus noise in [-range/2, range/2), and corners past the right or bottom
     * edge wrap to column or row 0. Example: at size 4, level 0 has one cell; all four corners
     * read (0,0), and the centre (2,2) is set.
     */
    private static void SquarePass(int i, float fractal_map[], int size,float range)
    {
        for(int x = 0;x<size;x+=size/(int)Math.pow(2.0, i))
        {
            for(int y = 0;y<size;y+=size/(int)Math.pow(2.0, i))
            {
            	//Average of the four corners, truncated to a whole number
            	float pixel = (int)(GetPixel(fractal_map,size, x, y)+ //Get the pixel
            			GetPixel(fractal_map,size, x+size/(int)Math.pow(2.0, i), y)+ //Get the pixel in the x direction
            			GetPixel(fractal_map,size, x, y+size/(int)Math.pow(2.0, i))+ //+y direction
            			GetPixel(fractal_map,size, x+size/(int)Math.pow(2.0, i), y+size/(int)Math.pow(2.0, i)))/4; //+x, +y direction
            	// The cast applies to the sum and the division by 4 is on integers, so a sum of
            	// 10.6 gives 2, not 2.65; the noise is then added as a float.
            	pixel += (rand.nextFloat()*range-range/2.0f);
            	SetPixel(fractal_map, size, x+(size/(int)Math.pow(2.0, i))/2, y+(size/(int)Math.pow(2.0, i))/2,pixel);
            }
        }
    }
    /**
     * Sets the points halfway along each cell edge. Rows step by half a cell and alternately start
     * at half a cell and at 0; each point averages its four axis neighbours half a cell away,
     * wrapping at the edges. Example: at size 4, level 0 sets (2,0) on row 0 and (0,2) on row 2.
     * Those neighbours include the cell centres, so SquarePass must run first at the same level.
     */
    private static void DiamondPass(int i, float fractal_map[], int size,float range)
    {
        boolean toggle = true;
        for(int y = 0;y<size;y+=size/(int)Math.pow(2.0, i)/2)
        {
            for(int x = (toggle?size/(int)Math.pow(2.0, i)/2:0);x<size;x+=size/(int)Math.pow(2.0, i))
            {
            	//Average of the four neighbours, truncated to a whole number
            	float pixel = (int)(GetPixel(fractal_map,size, x+size/(int)Math.pow(2.0, i)/2, y)+ //Get the pixel on +x axis
            			GetPixel(fractal_map,size, x-size/(int)Math.pow(2.0, i)/2, y)+ //Get the pixel on -x axis
            			GetPixel(fractal_map,size, x, y+(size/(int)Math.pow(2.0, i))/2)+ //+y axis
            			GetPixel(fractal_map,size, x, y-(size/(int)Math.pow(2.0, i))/2))/4; //-y axis
            	pixel += (rand.nextFloat()*range-range/2.0f);
                SetPixel(fractal_map, size, x,y,pixel);
            }
            //Flip toggles
            toggle = !toggle;
        }

    }
    /**
     * Wraps coordinates so reads past either edge come from the opposite side. With width 8, x 8
     * reads column 0 and x -2 reads column 6.
     */
    private static float GetPixel(float map[], int width, int x, int y)
    {
    	
        //Toroidal mapping
        if(y < 0)
            y = width+y;
        if(x < 0)
            x = width+x;
        return map[Math.abs(x)%width+(Math.abs(y)%width)*width];
    }
}
