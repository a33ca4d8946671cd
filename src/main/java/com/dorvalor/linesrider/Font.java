package com.dorvalor.linesrider;

import android.annotation.SuppressLint;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Bitmap font read from a .fnt XML file. Its pages are uploaded as OpenGL textures, and
 * Character.page indexes both pages and pagesIds.
 */
class Font {
    /**
     * A list of pages which describe a bitmap file with a number of characters in it
     */
    public List<Bitmap> pages = new LinkedList<>();

    /**
     * A hash map of characters with their IDs as a key
     */
    public Map<Integer, Character> chars;

    public Set<Kerning> kernings;

    /**
     * The OpenGL texture IDs of pages at which they are stored
     */
    public int[] pagesIds;

    /**
     * An Android asset manager needed to retrieve the font file and bitmap images from assets folder
     */
    private AssetManager assets;

    public Renderer renderer;

    /**
     * Set from the common element's base attribute.
     */
    public int font_height;


    /**
     * Creates a font object
     *
     * @param assets       Android asset manager instance (normally from main Activity)
     * @param fontFileName path to the .fnt file
     */
    public Font(Renderer renderer, AssetManager assets, String fontFileName) {
        this.assets = assets;
        this.renderer = renderer;

        SAXParserFactory factory = SAXParserFactory.newInstance();

        // Any parse, asset or OpenGL failure is printed and swallowed. The object can then be
        // partly filled, for example with pages loaded but chars or pagesIds null.
        try {
            SAXParser parser = factory.newSAXParser();
            FontSAXHandler handler = new FontSAXHandler(this);
            try (InputStream source = assets.open(fontFileName)) {
                parser.parse(source, handler);
            }
            registerFontInOpenGL();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Registers the pages of this font in OpenGL context.
     *
     * @throws Exception if OpenGL reports an error
     */
    private void registerFontInOpenGL() throws Exception {
        // Needs a current GL context on the calling thread. Texture i is made from pages.get(i),
        // so the two lists stay index-aligned.
        if (this.pages != null) {
            pagesIds = new int[this.pages.size()];

            // Creating (generating) OpenGL textures and binding them
            GLES20.glGenTextures(pagesIds.length, pagesIds, 0);

            // Filling out textures with bitmaps read from .fnt file
            for (int i = 0; i < pagesIds.length; i++) {
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, pagesIds[i]);
                Bitmap bitmap = this.pages.get(i);
                // Nearest filtering keeps glyph pixels sharp when scaled.
                GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
                GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_NEAREST);
                GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
            }

            // Cleaning up textures' state in OpenGL context
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);

            // Throwing an exception if OpenGL states there was an error
            int retCode;
            // Checked once after all pages, so the error does not say which page failed.
            if ((retCode = GLES20.glGetError()) != GLES20.GL_NO_ERROR) {
                throw new Exception("OpenGL error " + retCode + "!");
            }
        }
    }

    /**
     * Custom SAX parser which parses the .fnt font file format
     */
    private class FontSAXHandler extends DefaultHandler {
        /**
         * The font to which this SAX parser will write
         */
        private Font font;

        private int currentCharacterNumber = 0;
        private int currentKerningNumber = 0;

        public FontSAXHandler(Font font) {
            this.font = font;
        }

        @SuppressLint("UseSparseArrays")
        @Override
        public void startElement(String uri, String localName, String qName,
                                 Attributes attributes) throws SAXException {
            // Relies on document order. "chars" and "kernings" create the collections that their
            // child elements fill, and a child before its container would find null. Pages are
            // appended in order, so list position equals page id only if page elements come
            // sorted.
            switch (qName) {
                case "common":
                    font_height = Integer.parseInt(attributes.getValue("base"));
                    break;

                case "kerning":
                    Kerning kerning = new Kerning(
                            Integer.parseInt(attributes.getValue("first")),
                            Integer.parseInt(attributes.getValue("second")),
                            Integer.parseInt(attributes.getValue("amount"))
                    );

                    font.kernings.add(kerning);

                    break;
                // Create a new instance of a character with data from DOM Element "char"
                // and add it to the font's chars list
                case "char":
                    Character character = new Character(Integer.parseInt(attributes.getValue("id")),
                            Integer.parseInt(attributes.getValue("width")),
                            Integer.parseInt(attributes.getValue("height")),
                            Integer.parseInt(attributes.getValue("x")),
                            Integer.parseInt(attributes.getValue("y")),
                            Integer.parseInt(attributes.getValue("xoffset")),
                            Integer.parseInt(attributes.getValue("yoffset")),
                            Integer.parseInt(attributes.getValue("xadvance")),
                            Integer.parseInt(attributes.getValue("page")));

                    String channel = attributes.getValue("chnl");

                    // We support fonts with 4 channels of 8bit only
                    if (!channel.equals("15")) {
                        // This aborts the whole parse, which the constructor swallows.
                        throw new SAXException("Illegal number of channels");
                    }

                    // A duplicate id replaces the earlier character.
                    font.chars.put(character.id, character);

                    break;

                case "page":
                    try (InputStream source = font.assets.open(attributes.getValue("file"))) {
                        Font.this.pages.add(BitmapFactory.decodeStream(source));
                    } catch (IOException e) {
                        e.printStackTrace();
                        throw new SAXException(e);
                    }
                    break;

                case "chars":
                    // count only sizes the map; more entries still fit.
                    font.chars = new HashMap<>(Integer.parseInt(attributes.getValue("count")));
                    break;

                case "kernings":
                    font.kernings = new HashSet<>(Integer.parseInt(attributes.getValue("count")));
                    break;
            }
        }
    }


    /**
     * This class describes a font character for the engine to know where to look for one in the
     * texture and how much space to put between to letters
     */
    public class Character {
        /**
         * The unicode character code represented in decimal
         */
        public int id;

        /**
         * The number of page from the fonts pages array which has the texture for this character
         */
        public int page;

        public int width,
                height;

        public int x,
                y,
                xoffset,
                yoffset,
                xadvance;

        public Character(int id, int width, int height, int x, int y, int xoffset, int yoffset, int xadvance, int page) {
            this.id = id;
            this.height = height;
            this.page = page;
            this.width = width;
            this.x = x;
            this.y = y;
            this.xoffset = xoffset;
            this.yoffset = yoffset;
            this.xadvance = xadvance;
        }
    }

    private class Kerning {
        public int firstId;
        public int secondId;
        public int amount;

        public Kerning(int firstId, int secondId, int amount) {
            this.firstId = firstId;
            this.secondId = secondId;
            this.amount = amount;
        }

        /**
         * Matches on the id pair only; amount is ignored.
         */
        public boolean equals(Kerning other) {
            return this.firstId == other.firstId && this.secondId == other.secondId;
        }
    }
}
