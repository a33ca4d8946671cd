/*
 * Draws an OpenGL ES 2.0 scene for a GLSurfaceView in one of two modes: a game screen (scrolling
 * tunnel quads, a textured ball, a fixed green strip, optional help text and the live score) and a
 * menu screen (game-over and score texts, three button backgrounds and their labels).
 * onSurfaceCreated loads and links the shaders from assets, pushes an aspect-corrected
 * orthographic matrix onto a MatrixStack, builds the Text objects and the direct vertex buffers,
 * and only then can onDrawFrame run. Each frame reads Game fields (tunnel list, metersReached,
 * ballX, scores) and surfaceView state. Every placed draw copies the stack top into gameMatrix,
 * transforms it, pushes it, draws and pops, so the base projection stays on the bottom.
 */
package com.dorvalor.linesrider;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.GLU;
import android.opengl.GLUtils;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

class Renderer implements GLSurfaceView.Renderer //Takes care of rendering OpenGL-ES graphics
{
	
    /**
     * Its width and height set the projection's aspect ratio in onSurfaceCreated, and its
     * mainActivity.adsEnabled flag decides whether the remove-ads label is drawn in the menu.
     */
    MySurfaceView surfaceView;

    
    AssetManager assets;
    
    /**
     * GL object handles, all filled in by setupShaders.
     */
    private int vertex_shader, fragment_shader, shader_program;
    
    /**
     * Handed to MatrixStack when it is created in onSurfaceCreated.
     */
    private int mvp_matrix_location;
    
    /**
     * Looked up by name from the linked program in setupShaders; GL returns -1 for a name that the
     * linked program does not have.
     */
    public int texture_uniform_location,
		color_attribute_location, position_attribute_location, 
		texcoord_attribute_location, tex_enabled_uniform_location;
    
    private MatrixStack matrixStack;

    private final int TEXTURES_COUNT = 1;
	/**
	 * Texture names from glGenTextures, indexed by constants such as CIRCLE.
	 */
	int[] textures = new int[TEXTURES_COUNT];
	
	private final int CIRCLE = 0;
    
	/**
	 * Direct, native-order float buffers built once in onSurfaceCreated: vertex sets hold four x,
	 * y, z, w points in triangle-fan order, and defaultTexCoords holds four s, t pairs.
	 */
	private Buffer defaultTexCoords,
		circleVerticesCoords, 
		greenLineVerticesCoords, buttonBackgroundCoords;

    //Several flags

    public enum RenderMode
    {
    	RENDERMODE_GUI, 
    	RENDERMODE_GAME
    }
    
    /**
     * onDrawFrame draws the game screen for RENDERMODE_GAME and the menu for any other value.
     */
    public RenderMode renderMode = RenderMode.RENDERMODE_GAME;
    
    /**
     * onDrawFrame holds this object's monitor while it reads the flag; while the flag is false the
     * GL clear color keeps whatever value was last set.
     */
    public Boolean needToChangeBackground;

    
    /**
     * When true, the help text is drawn near the lower left of the game screen.
     */
    public boolean drawHelpText;
    
    /**
     * Current clear color as red, green, blue, changed every game frame while
     * needToChangeBackground is true.
     */
    private float[] background = new float[]{0.7f, 0.6f, 0.8f};

    private int changerArrayNumber = 0;
    /**
     * Per-frame colour steps; changerArrayNumber picks row 0 (brighten) or row 1 (darken).
     */
    private float[][] changerArrays = new float[][]{{0.01f, 0.02f, 0.01f}, 
	    {-0.01f, -0.02f, -0.01f}};
    
    private int frameCount = 0;
    
    /**
     * Set to a 0.5 degree rotation about the origin. mapPoints reads the array as (x, y) pairs, so
     * on the three-entry background array it moves only red and green, and blue changes only
     * through the steps.
     */
    private Matrix rotationMatrix = new Matrix();
	    
    
    /**
     * Scratch matrix reused by every draw; the stack receives it through push before the next copy
     * overwrites it.
     */
    private float[] gameMatrix = new float[16]; // temporary space for matrix calculations
    
    /**
     * Reused for the score digits each game frame and cleared with setLength(0) before each
     * append.
     */
    private StringBuilder scores = new StringBuilder(20);

	//texts assets
    
	Font arial48;
	
	/**
	 * Created in onSurfaceCreated with capacities taken from the content strings.
	 */
	private Text scoreText, scoreString, 
	highScoreString, shareString, tryAgainString, 
	leaderboardString, helpText, gameOverText;
	/**
	 * onSurfaceCreated reads all of these with length(), so they need values before the surface is
	 * created.
	 */
	public String scoreStringContent, highScoreStringContent, shareStringContent, tryAgainStringContent,
	leaderboardStringContent, soundStringContent, removeAdsStringContent, helpTextContent, gameOverTextContent;
	public Text soundString, removeAdsString, highScoreText;	
	
	private Game game;
    
    public Renderer(MySurfaceView surfView, AssetManager mgr, Game game)
    {
    	this.game = game;
    	this.surfaceView = surfView;
        // Starts true so the first game frame sets a clear color.
        this.needToChangeBackground = true;
        rotationMatrix.setRotate(0.5f);
        this.assets = mgr;
    }

    
	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) 
	{
		try 
		{
			setupShaders();
		} 
		catch (IOException e) 
		{
			// On a shader asset read failure nothing below runs, so no matrix stack, texts or
			// buffers are built.
			Log.e("Renderer", e.getMessage());
			return;
		}
		
		// The program must be current before any uniform is set through the matrix stack or the
		// Text objects.
		GLES20.glUseProgram(shader_program);
		
        matrixStack = new MatrixStack(mvp_matrix_location, 32);
        float[] matrix = new float[16];
        android.opengl.Matrix.setIdentityM(matrix, 0);
        
        // The x range stays -1..1 and y spans -ratio..ratio, so one unit has the same length on
        // both axes; for a 1080x1920 surface, ratio is 1920/1080 ≈ 1.78.
        float ratio = (float)surfaceView.getHeight()/surfaceView.getWidth();
        android.opengl.Matrix.orthoM(matrix, 0, -1,  1, -ratio, ratio,  -1,  1);
        matrixStack.push(matrix);
        
        // The top edge of the visible area in these units, used below to place text near the top
        // and bottom edges.
        game.clippingLine = ratio;

        // 4 vertices × 2 floats × 4 bytes = 32 bytes; GL reads the buffer in native byte order.
        ByteBuffer bb = ByteBuffer.allocateDirect(2*4 * 4);
        bb.order(ByteOrder.nativeOrder());
        FloatBuffer fb = bb.asFloatBuffer();
        fb.put(new float[]
        		{
        		0f, 0f,
        		1f, 0f,
        		1f, 1f,
        		0f, 1f
        		});
        // put() advances the position, and glVertexAttribPointer reads from the current position,
        // so it is rewound to 0.
        fb.position(0);		
		defaultTexCoords = fb;
		
		
        //////////////////////////////////////////////////
        //text initializing
        ///////////////////////////////////////////////////
        
        arial48 = new Font(this, assets, "Arial48.xml");
        
	   
        helpText = new Text(arial48, helpTextContent.length());
        // The two number texts get room for 20 characters, which holds any int's digits and sign.
        scoreText = new Text(arial48, 20);
        highScoreText = new Text(arial48, 20);
        gameOverText = new Text(arial48, gameOverTextContent.length());
        scoreString = new Text(arial48, scoreStringContent.length());
        highScoreString = new Text(arial48, highScoreStringContent.length());
        shareString = new Text(arial48, shareStringContent.length());
        tryAgainString = new Text(arial48, tryAgainStringContent.length());
        leaderboardString = new Text(arial48, leaderboardStringContent.length());
        soundString = new Text(arial48, soundStringContent.length());
        removeAdsString = new Text(arial48, removeAdsStringContent.length());
		
	    
        helpText.update(new StringBuilder(helpTextContent));
        gameOverText.update(new StringBuilder(gameOverTextContent));
        scoreString.update(new StringBuilder(scoreStringContent));
        highScoreString.update(new StringBuilder(highScoreStringContent));
		// The cast truncates the score; a score of 12.9 shows as 12.
		scoreText.update(new StringBuilder(Integer.toString((int) game.scores)));
        
		// Holds the monitor of the game's highScores object while its value is turned into text.
		synchronized (game.highScores) 
		{

			highScoreText.update(new StringBuilder(Integer.toString(game.highScores)));
		}
		shareString.update(new StringBuilder(shareStringContent));
        tryAgainString.update(new StringBuilder(tryAgainStringContent));
        leaderboardString.update(new StringBuilder(leaderboardStringContent));
        soundString.update(new StringBuilder(soundStringContent));
        removeAdsString.update(new StringBuilder(removeAdsStringContent));
        

        //////////////////////////////////////////////////
        //textures initializing
        ///////////////////////////////////////////////////
		
		try 
		{            
			GLES20.glGenTextures(TEXTURES_COUNT, textures, 0);		
			
			InputStream circleSource = assets.open("circle.png");
			Bitmap circle = BitmapFactory.decodeStream(circleSource);
			circleSource.close();
			
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[CIRCLE]);
							
			// Nearest filtering without mipmaps, so uploading level 0 alone is enough to sample
			// the texture.
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_NEAREST);

			// GLUtils uploads the bitmap's pixels, after which the bitmap itself is no longer
			// needed and can be recycled.
			GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, circle, 0);

			
			// Clean up
			circle.recycle();
	        
	        // 4 vertices × 4 floats × 4 bytes = 64 bytes; the ball is a 0.1 × 0.1 square centered
	        // on the origin, its corners paired in order with defaultTexCoords.
	        ByteBuffer bb2 = ByteBuffer.allocateDirect(4*4 * 4);
	        bb2.order(ByteOrder.nativeOrder());
	        FloatBuffer fb2 = bb2.asFloatBuffer();
	        fb2.put(new float[]
	        		{
	        		-0.05f, 0.05f, 0.0f, 1.0f,
	        		0.05f, 0.05f, 0.0f, 1.0f,
	        		0.05f, -0.05f, 0.0f, 1.0f,
	        		-0.05f, -0.05f, 0.0f, 1.0f
	        		});
	        fb2.position(0);		
	        circleVerticesCoords = fb2;
	        
		} 
		catch (IOException e) 
		{
			Log.e("Renderer", e.getLocalizedMessage());
		}
		finally
		{
	 		// Runs whether or not the asset loaded, leaving no texture bound for later draws.
	 		checkGLError();
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D , 0);
		}


        ////////////////////////////////////////////////////////
        //other vertices initializing
        ////////////////////////////////////////////////////////
		
        float[] greenLineVertices = new float[]
        		{
        		-1.0f, -0.4f, 0.0f, 1.0f,
        		1.0f, -0.4f, 0.0f, 1.0f,
        		1.0f, -1.0f, 0.0f, 1.0f,
        		-1.0f, -1.0f, 0.0f, 1.0f
        		};
        
        // A full-width strip from y = -0.4 down to -1.0, drawn with the base matrix so it does not
        // scroll; on a tall screen, where ratio > 1, its lower edge sits above the screen bottom.
        ByteBuffer bb3 = ByteBuffer.allocateDirect(4 * greenLineVertices.length);
        bb3.order(ByteOrder.nativeOrder());
        FloatBuffer fb3 = bb3.asFloatBuffer();
        fb3.put(greenLineVertices);
        fb3.position(0);		
        greenLineVerticesCoords = fb3;
        

        // The button quad is 1.5 wide and 0.32 tall, centered on the origin; drawMenu moves copies
        // of it down.
        final float buttonHeight = 0.16f, buttonWidth = 0.75f;
        float[] buttonVertices = 
        	{
				-buttonWidth, buttonHeight, 0.0f, 1.0f,
				buttonWidth, buttonHeight, 0.0f, 1.0f,
				buttonWidth, -buttonHeight, 0.0f, 1.0f,
				-buttonWidth, -buttonHeight, 0.0f, 1.0f
        	};
        
        ByteBuffer bb4 = ByteBuffer.allocateDirect(4 * buttonVertices.length);
        bb4.order(ByteOrder.nativeOrder());
        FloatBuffer fb4 = bb4.asFloatBuffer();
        fb4.put(buttonVertices);
        fb4.position(0);		
        buttonBackgroundCoords = fb4;

	}
	
	/**
	 * Reads both shader sources, compiles them, checks each, links and validates the program, then
	 * looks up the uniform and attribute locations; a failed check prints the log and returns
	 * before the location lookups.
	 */
	private void setupShaders() throws IOException 
	{
		String vertex_shader_source, fragment_shader_source;
		InputStream source = assets.open("vshader.txt");
		// The array is sized by available(), and a single read() fills it with the asset's bytes.
		byte[] s = new byte[source.available()];
		source.read(s);
		source.close();
		vertex_shader_source = new String(s);
		source = assets.open("fshader.txt");
		s = new byte[source.available()];
		source.read(s);
		source.close();
		fragment_shader_source = new String(s);
		
		vertex_shader = GLES20.glCreateShader(GLES20.GL_VERTEX_SHADER);
		fragment_shader = GLES20.glCreateShader(GLES20.GL_FRAGMENT_SHADER);
		
		GLES20.glShaderSource(vertex_shader, vertex_shader_source);
	    GLES20.glShaderSource(fragment_shader, fragment_shader_source);
	    GLES20.glCompileShader(vertex_shader);
	    GLES20.glCompileShader(fragment_shader);
	    try 
	    { 
	    	checkShader(vertex_shader);
	    	checkShader(fragment_shader);
	    }
	    catch(Exception ex)
	    {
	    	ex.printStackTrace();
	    	return;
	    }
	    
	    shader_program = GLES20.glCreateProgram();
	    GLES20.glAttachShader(shader_program, vertex_shader);
	    GLES20.glAttachShader(shader_program, fragment_shader);
	    GLES20.glLinkProgram(shader_program);
	    // Validation results are not queried here; only the link status is checked below.
	    GLES20.glValidateProgram(shader_program);
	    GLES20.glUseProgram(shader_program);
		try 
		{ 
			checkProgram(shader_program);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			return;
		}
		
		// These names must match the variables declared in vshader.txt and fshader.txt.
		mvp_matrix_location = GLES20.glGetUniformLocation(shader_program, "uMVPMatrix");
		texture_uniform_location = GLES20.glGetUniformLocation(shader_program, "s_texture");
		tex_enabled_uniform_location = GLES20.glGetUniformLocation(shader_program, "tex_enabled");

		color_attribute_location = GLES20.glGetAttribLocation(shader_program, "a_color");
		texcoord_attribute_location = GLES20.glGetAttribLocation(shader_program, "a_texCoord");
		position_attribute_location = GLES20.glGetAttribLocation(shader_program, "vPosition");
		
		checkGLError();		
	}
	
	public void checkGLError()
	{
		// glGetError reports one pending error flag per call, so this logs at most one error.
		int e = GLES20.glGetError();
		if(e != GLES20.GL_NO_ERROR)
		{
			Log.e("MySurfaceView", "OpenGL error!");
		}
	}
	
	/**
	 * Throws with the program info log when linking failed.
	 */
	private void checkProgram(int program) throws Exception
	{
		int[] status = new int[1];
		GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0);
		if (status[0] == GLES20.GL_FALSE)
		{
			String message = GLES20.glGetProgramInfoLog(program);
			throw new Exception(message);	
		}
	}
	
	/**
	 * Throws with the shader info log when compilation failed.
	 */
	private void checkShader(int shader) throws Exception
	{
		int[] shaderStatus = new int[1];		
		GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, shaderStatus, 0);
		if (shaderStatus[0] == GLES20.GL_FALSE)
		{
			String message = GLES20.glGetShaderInfoLog(shader);
			throw new Exception(message);
		}
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) 
	{
		// Only the viewport follows the new size; the orthographic matrix from onSurfaceCreated
		// stays on the stack.
		GLES20.glViewport(0, 0, width, height);
		int error = GLES20.glGetError();
		if(error != GLES20.GL_NO_ERROR)
		{
			Log.e("MySurfaceView", "OpenGL error "+error+"!");
		}
	}

	@Override
	public void onDrawFrame(GL10 gl) 
	{
		switch(renderMode)
		{
			case RENDERMODE_GAME:
				synchronized (needToChangeBackground)
				{
					if(needToChangeBackground)
					{
						rotationMatrix.mapPoints(background);
						float[] changer = changerArrays[changerArrayNumber];
						
						// Every 1000 frames the index flips, so the +0.01 and -0.01 steps take
						// turns. The step for this frame was fetched before the flip.
						if(frameCount > 1000)
						{
							// The check runs before the increment, so the first phase lasts 1002
							// frames (counts 0 to 1001) and each later phase 1001 frames (counts 1
							// to 1001).
							changerArrayNumber = (changerArrayNumber == 0) ? 1 : 0;
							frameCount = 0;
						}
						background [0] += changer[0];
						background [1] += changer[1];
						background [2] += changer[2];
						
						frameCount++;
						
						// The clear color is GL state, so it stays in effect for later frames even
						// when this block is skipped.
						GLES20.glClearColor(background[0], background[1], background[2], 1.0f);
					}
				}
				GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
				drawGameScreen();
			break;
			default:			
				// The menu always clears to a fixed dark green.
				GLES20.glClearColor(0.0f, 0.3f, 0.0f, 1.0f);
				GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
				drawMenu();
			break;
		}


		// Logs the error name for any GL error raised while drawing this frame.
		int error = GLES20.glGetError();
		if(error != GLES20.GL_NO_ERROR)
		{
			Log.e("MySurfaceView", "OpenGL error!");
			Log.e("MySurfaceView", GLU.gluErrorString(error));
		}
		
	}

	/**
	 * Draws, in order, the scrolled tunnels, the ball, the fixed green strip, the optional help
	 * text and the score, each with its own pushed matrix.
	 */
	private void drawGameScreen() 
	{
		//lines drawing
		System.arraycopy(matrixStack.getTop(), 0, 
				gameMatrix, 0, 16);
		// Shifting the world down by metersReached scrolls the tunnels as the game advances; the
		// ball and the strip are drawn after the pop, so they do not scroll.
		android.opengl.Matrix.translateM(gameMatrix, 0, 0.0f, -game.metersReached, 0.0f);
		matrixStack.push(gameMatrix);
		
    	// With the color array disabled, this constant color applies to every vertex: black lines
    	// on a background where all three channels are above 0.9, white otherwise.
    	if(background[0] > 0.9f && background[1] > 0.9f && background[2] > 0.9f)
    		{GLES20.glVertexAttrib4f(color_attribute_location, 0.0f, 0.0f, 0.0f, 1.0f);}
    	else
    		{GLES20.glVertexAttrib4f(color_attribute_location, 1.0f, 1.0f, 1.0f, 1.0f);}
		
		GLES20.glEnableVertexAttribArray(position_attribute_location);	
		
		Game.Tunnel currentTunnel = game.firstTunnel;
		// Walks the linked list from firstTunnel through lastTunnel inclusive, stopping at the
		// node after lastTunnel; each tunnel supplies its own four-vertex buffer.
		while(currentTunnel != game.lastTunnel.nextTunnel)
		{
			GLES20.glVertexAttribPointer(position_attribute_location, 4, GLES20.GL_FLOAT, false, 0, currentTunnel.vertices);
       		GLES20.glDrawArrays(GLES20.GL_TRIANGLE_FAN, 0, 4);
       		currentTunnel = currentTunnel.nextTunnel;
		}
        
		GLES20.glDisableVertexAttribArray(position_attribute_location);
			
		matrixStack.pop();
		
		
		//ball drawing
		System.arraycopy(matrixStack.getTop(), 0, 
				gameMatrix, 0, 16);
		// Only x moves; the ball sits on y = 0 of the base frame.
		android.opengl.Matrix.translateM(gameMatrix, 0, game.ballX, 0.0f, 0.0f);
		matrixStack.push(gameMatrix);
		
		// The shader's tex_enabled uniform is switched on only around the ball draw and switched
		// off again afterwards.
		enableTextureMapping();
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D , textures[CIRCLE]);
		GLES20.glEnableVertexAttribArray(position_attribute_location);
		GLES20.glEnableVertexAttribArray(texcoord_attribute_location);
		GLES20.glVertexAttrib4f(color_attribute_location, 1.0f, 1.0f, 1.0f, 1.0f);
		GLES20.glVertexAttribPointer(position_attribute_location, 4, GLES20.GL_FLOAT, false, 0, circleVerticesCoords);
		GLES20.glVertexAttribPointer(texcoord_attribute_location, 2, GLES20.GL_FLOAT, false, 0, defaultTexCoords);
		GLES20.glDrawArrays(GLES20.GL_TRIANGLE_FAN, 0, 4);
	
		GLES20.glDisableVertexAttribArray(position_attribute_location);
		GLES20.glDisableVertexAttribArray(texcoord_attribute_location);
		disableTextureMapping();
		
		matrixStack.pop();
		
		//green line drawing
		GLES20.glVertexAttrib4f(color_attribute_location, 0.0f, 0.5f, 0.0f, 1.0f);
		GLES20.glEnableVertexAttribArray(position_attribute_location);
		
		GLES20.glVertexAttribPointer(position_attribute_location, 4, GLES20.GL_FLOAT, false, 0, greenLineVerticesCoords);
		GLES20.glDrawArrays(GLES20.GL_TRIANGLE_FAN, 0, 4);

		GLES20.glDisableVertexAttribArray(position_attribute_location);
		
		if(drawHelpText)
		{
			System.arraycopy(matrixStack.getTop(), 0, 
					gameMatrix, 0, 16);
			android.opengl.Matrix.translateM(gameMatrix, 0, -0.875f, -0.65f, 0.0f);		
			android.opengl.Matrix.scaleM(gameMatrix, 0, 0.8f, 1.3f, 1.0f);	
			matrixStack.push(gameMatrix);		
			helpText.render(1.0f, 1.0f, 1.0f, 1.0f);		
			matrixStack.pop();
		}
		
		
		//score text drawing					
		scores.setLength(0);
		scores.append((int)game.scores);

		scoreText.update(scores);
		
		System.arraycopy(matrixStack.getTop(), 0, 
				gameMatrix, 0, 16);
		// translateM before scaleM means the text's own coordinates are doubled first and then
		// shifted, so its origin lands at x = -width/2, just under the top edge.
		android.opengl.Matrix.translateM(gameMatrix, 0, -scoreText.getTextWidth()/2, 
				game.clippingLine - 0.02f, 0.0f);
		android.opengl.Matrix.scaleM(gameMatrix, 0, 2.0f, 2.0f, 1.0f);
		matrixStack.push(gameMatrix);
		if(background[0] > 0.9f && background[1] > 0.9f && background[2] > 0.9f)
			scoreText.render(0.0f,  0.5f,  0.0f,  1.0f);
		else
			scoreText.render(0.0f,  0.0f,  0.0f,  1.0f);
		matrixStack.pop();
	}
	
	/**
	 * Each item is placed with a matrix built in the order scale, translate, scale, so
	 * translations are in scaled units.
	 */
	private void drawMenu() 
	{
		System.arraycopy(matrixStack.getTop(), 0, 
				gameMatrix, 0, 16);
		android.opengl.Matrix.scaleM(gameMatrix, 0, 1.5f, 1.0f, 1.0f);
		// Because the 1.5 scale comes first, the -width/2 shift is scaled too: for text 0.4 wide,
		// it spans -0.2..0.2 before scaling and -0.3..0.3 after, centered on 0.
		android.opengl.Matrix.translateM(gameMatrix, 0, -gameOverText.getTextWidth()/2,
			0.95f, 0.0f);
        android.opengl.Matrix.scaleM(gameMatrix, 0, 1.0f, 2.0f, 1.0f);
		matrixStack.push(gameMatrix);
		gameOverText.render(1.0f, 1.0f, 1.0f, 1.0f);
		matrixStack.pop();
		
		
		System.arraycopy(matrixStack.getTop(), 0, 
				gameMatrix, 0, 16);
		android.opengl.Matrix.scaleM(gameMatrix, 0, 0.9f, 1.0f, 1.0f);
		android.opengl.Matrix.translateM(gameMatrix, 0, -scoreString.getTextWidth()/2, 0.65f, 0.0f);
		matrixStack.push(gameMatrix);
		scoreString.render(0.1725f, 0.6901f, 0.6901f, 1.0f);
		matrixStack.pop();


		System.arraycopy(matrixStack.getTop(), 0, 
				gameMatrix, 0, 16);
		android.opengl.Matrix.scaleM(gameMatrix, 0, 2.5f, 2.0f, 1.0f);
		// The y offset is scaled by 2, so 0.35 × 0.75 = 0.2625 places the score at y = 0.525.
		android.opengl.Matrix.translateM(gameMatrix, 0, -scoreText.getTextWidth()/2,  
				0.35f * 0.75f, 0.0f);
		matrixStack.push(gameMatrix);
		scoreText.render(1.0f, 1.0f, 1.0f, 1.0f);
		matrixStack.pop();

		System.arraycopy(matrixStack.getTop(), 0, 
				gameMatrix, 0, 16);
		android.opengl.Matrix.scaleM(gameMatrix, 0, 0.9f, 1.0f, 1.0f);
		// The y scale is 1 here, so the label sits at y = 0.4 × 0.7 = 0.28.
		android.opengl.Matrix.translateM(gameMatrix, 0, -highScoreString.getTextWidth()/2, 
				0.4f *0.7f, 0.0f);
		matrixStack.push(gameMatrix);
		highScoreString.render(0.1725f, 0.6901f, 0.6901f, 1.0f);
		matrixStack.pop();


		System.arraycopy(matrixStack.getTop(), 0, 
				gameMatrix, 0, 16);
		android.opengl.Matrix.scaleM(gameMatrix, 0, 2.5f, 2.0f, 1.0f);
		// Scaled by 2, the 0.08 offset puts the high score at y = 0.16.
		android.opengl.Matrix.translateM(gameMatrix, 0, -highScoreText.getTextWidth()/2, 
				0.08f, 0.0f);
		matrixStack.push(gameMatrix);
		
		highScoreText.render(1.0f, 1.0f, 1.0f, 1.0f);
		matrixStack.pop();
		
		// Three button backgrounds centered at y = -0.4, -0.8 and -1.2, each spanning ±0.16 around
		// its center.
		GLES20.glEnableVertexAttribArray(position_attribute_location);
		
		System.arraycopy(matrixStack.getTop(), 0, 
				gameMatrix, 0, 16);
		android.opengl.Matrix.translateM(gameMatrix, 0, 0.0f, -0.4f, 0.0f);
		matrixStack.push(gameMatrix);
		// glVertexAttrib3f fills the fourth component with 1, so the buttons are opaque.
		GLES20.glVertexAttrib3f(color_attribute_location, 0.1725f, 0.6901f, 0.6901f);
        GLES20.glVertexAttribPointer(position_attribute_location, 4, GLES20.GL_FLOAT, 
        		false, 0, buttonBackgroundCoords);
		GLES20.glDrawArrays(GLES20.GL_TRIANGLE_FAN, 0, 4);
		matrixStack.pop();
		
		System.arraycopy(matrixStack.getTop(), 0, 
				gameMatrix, 0, 16);
		android.opengl.Matrix.translateM(gameMatrix, 0, 0.0f, -0.8f, 0.0f);
		matrixStack.push(gameMatrix);
		GLES20.glVertexAttrib3f(color_attribute_location, 0.1725f, 0.6901f, 0.6901f);
        GLES20.glVertexAttribPointer(position_attribute_location, 4, GLES20.GL_FLOAT, 
        		false, 0, buttonBackgroundCoords);
		GLES20.glDrawArrays(GLES20.GL_TRIANGLE_FAN, 0, 4);
		matrixStack.pop();

		System.arraycopy(matrixStack.getTop(), 0, 
				gameMatrix, 0, 16);
		android.opengl.Matrix.translateM(gameMatrix, 0, 0.0f, -1.2f, 0.0f);
		matrixStack.push(gameMatrix);
		GLES20.glVertexAttrib3f(color_attribute_location, 0.1725f, 0.6901f, 0.6901f);
        GLES20.glVertexAttribPointer(position_attribute_location, 4, GLES20.GL_FLOAT, 
        		false, 0, buttonBackgroundCoords);
		GLES20.glDrawArrays(GLES20.GL_TRIANGLE_FAN, 0, 4);
		matrixStack.pop();
		
		GLES20.glDisableVertexAttribArray(position_attribute_location);

		System.arraycopy(matrixStack.getTop(), 0, 
				gameMatrix, 0, 16);
		android.opengl.Matrix.translateM(gameMatrix, 0, 0.0f, -0.3f, 0.0f);
		android.opengl.Matrix.scaleM(gameMatrix, 0, 1.3f, 1.7f, 1.0f);
		// The final shift comes after the scale, so it is in scaled units and the label is
		// centered horizontally.
		android.opengl.Matrix.translateM(gameMatrix, 0, -shareString.getTextWidth()/2, 0.0f, 0.0f);
		matrixStack.push(gameMatrix);
		shareString.render(0.647f, 0.7921f, 0.3568f, 1.0f);
		matrixStack.pop();
		
		System.arraycopy(matrixStack.getTop(), 0, 
				gameMatrix, 0, 16);
		android.opengl.Matrix.translateM(gameMatrix, 0, 0.0f, -0.7f, 0.0f);
		android.opengl.Matrix.scaleM(gameMatrix, 0, 1.3f, 1.7f, 1.0f);
		android.opengl.Matrix.translateM(gameMatrix, 0, -tryAgainString.getTextWidth()/2, 0.0f, 0.0f);
		matrixStack.push(gameMatrix);
		tryAgainString.render(0.3f, 0.0f, 0.3f, 1.0f);
		matrixStack.pop();
		
		System.arraycopy(matrixStack.getTop(), 0, 
				gameMatrix, 0, 16);
		android.opengl.Matrix.translateM(gameMatrix, 0, 0.0f, -1.1f, 0.0f);
		android.opengl.Matrix.scaleM(gameMatrix, 0, 1.3f, 1.7f, 1.0f);
		android.opengl.Matrix.translateM(gameMatrix, 0, -leaderboardString.getTextWidth()/2, 0.0f, 0.0f);
		matrixStack.push(gameMatrix);
		leaderboardString.render(0.647f, 0.7921f, 0.3568f, 1.0f);
		matrixStack.pop();	

		System.arraycopy(matrixStack.getTop(), 0, 
				gameMatrix, 0, 16);
		// Placed at the top left, just under the top edge of the visible area.
		android.opengl.Matrix.translateM(gameMatrix, 0, -0.95f, game.clippingLine - 0.05f, 0.0f);
		android.opengl.Matrix.scaleM(gameMatrix, 0, 0.7f, 1.0f, 1.0f);
		matrixStack.push(gameMatrix);
		soundString.render(0.7f,  0.7f,  0.7f,  1.0f);
		matrixStack.pop();
		
		// The remove-ads label is drawn near the bottom left only while ads are enabled.
		if(surfaceView.mainActivity.adsEnabled)
		{
			System.arraycopy(matrixStack.getTop(), 0, 
					gameMatrix, 0, 16);
			android.opengl.Matrix.translateM(gameMatrix, 0, -0.95f, -game.clippingLine + 0.15f, 0.0f);
			android.opengl.Matrix.scaleM(gameMatrix, 0, 0.7f, 1.0f, 1.0f);
			matrixStack.push(gameMatrix);
			removeAdsString.render(0.7f,  0.7f,  0.7f,  1.0f);
			matrixStack.pop();
		}
		
	}

	/**
	 * Sets the shader's tex_enabled uniform, so shader_program must be the current program.
	 */
	public void enableTextureMapping()
	{
		GLES20.glUniform1f(tex_enabled_uniform_location, 1.0f);
	}
	
	public void disableTextureMapping()
	{
		GLES20.glUniform1f(tex_enabled_uniform_location, 0.0f);
	}
}
