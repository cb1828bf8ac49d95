/*
 * Builds one dungeon floor and runs walking on it. load takes the floor from cached blobs in
 * GameDataStore when present, and otherwise parses the text asset with loadMapData and
 * readMapBlock and caches the result. The header ints go into the values map and the cell arrays
 * go to DungeonMap and TileMapRenderer. Input flows as setMode raising one flag, then resolveMove
 * turning it into mode after an edge check, then isInside animating the camera each frame, then
 * applyMode committing the cursor change. resize must run before load or any draw, because it
 * creates the camera that they use.
 */
package jp.melnozo.amber_project_1.corner;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.microedition.khronos.opengles.GL10;

import com.common.util.GlContext;
import jp.melnozo.amber_project_1.GameDataStore;
import jp.melnozo.amber_project_1.SceneManager;
import jp.melnozo.amber_project_1.title.GameState;
import jp.melnozo.engine.BgmPlayer;
import jp.melnozo.graphics.TextureManager;
import jp.melnozo.graphics2.ResourceHelper;
import jp.melnozo.camera.Camera;

public final class MapScreen {
    private DungeonMap mapModel;
    private TileMapRenderer layer;
    private GameState player;

    private Map values = new HashMap();

    private int mapId;
    private int screenWidth, screenHeight;
    private Camera camera;

    /**
     * Pixel bounds of the 3D band, set by resize. The band starts viewTop pixels from the bottom
     * edge, since glViewport measures from there.
     */
    private int viewTop, viewHeight;

    /**
     * stepCount counts steps on decorated tiles, and isStepLimitReached compares it with
     * stepLimit; setStepping resets or rerolls both.
     */
    private int stepCount, stepLimit;

    /**
     * The current move or turn kind: -1 until resolveMove or locateTile sets it. isInside and
     * applyMode branch on it.
     */
    private int mode = -1;
    /**
     * Pending input flags; setMode leaves exactly one of them true for inputs 0 to 5, and
     * clearModes drops them all.
     */
    private boolean modeA, modeB, modeC, modeD, modeE, modeF;

    private void putValue(int key, int value) {
        values.put(key, value);
    }

    public final int getValue(int key) {
        // A missing key yields -1, which then flows on into music names, offsets and serialize.
        return values.containsKey(key) ? (Integer) values.get(key) : -1;
    }

    /**
     * Serialization order of the keys; as the identity order, it packs key 0 first and key 7 last.
     */
    private static int[] order = {0, 1, 2, 3, 4, 5, 6, 7};
    private static final int COUNT = 8;

    public final void updateLayer(float intervalSec) {
        layer.update(intervalSec);
    }

    public final int currentTile() {
        return mapModel.getTileCode(player.getCursorX(), player.getCursorY());
    }

    /**
     * Also rebuilds the camera, so the new aspect takes effect, but any setFrustum settings must
     * be applied again afterwards.
     */
    public final void resize(int width, int height, float ar) {
        this.screenWidth = width;
        this.screenHeight = height;

        // With ar = 1 the band spans 336 to 720, so viewHeight = 384; with ar = 1.5, viewTop = 504
        // and viewHeight = 1080 - 504 = 576.
        viewTop = (int) (ar * 336);
        viewHeight = (int) (ar * 720 - viewTop);

        // The aspect uses the full screen width over the band height, matching the viewport set in
        // draw.
        camera = new Camera(58f,
                (float) screenWidth / viewHeight, 0.1f, 20f, -0.05f);
    }

    public final void setFrustum(final int value0, final int value1, final int value2, final
    int value3, final int value4, final int value5) {
        camera.configure(value0, value1, value2, value3, value4, value5);
    }

    public final void draw(GL10 gl, TextureManager tm) {
        // The viewport is limited to the band for the 3D pass, then setupView restores the full
        // screen for later 2D drawing.
        gl.glViewport(0, viewTop, screenWidth, viewHeight);
        camera.applyView(gl);
        mapModel.drawAnimated(gl, tm, camera.getYaw());
        setupView(gl);
    }

    public final void drawOverlay(BgmPlayer bgmPlayer) {
        // Key 3 selects the track pair; for example, bgmId 2 gives BGM_MAP_INTRO + "2.ogg" and
        // BGM_MAP_LOOP + "2.ogg".
        int bgmId = getValue(3);
        bgmPlayer.play(SceneManager.BGM_MAP_INTRO + bgmId + ".ogg", SceneManager.BGM_MAP_LOOP + bgmId + ".ogg");
    }

    public final void release(TextureManager tm) {
        // Nulling each field after freeing it turns a second release into a no-op.
        if(mapModel != null) {
            mapModel.dispose(tm);
            mapModel = null;
        }
        if (layer != null) {
            layer.release(tm);
            layer = null;
        }
        player = null;
    }

    // Reads the hex-encoded layers up to "@mapEnd" and appends them, together with
    // the derived point grid, to assetList.
    private void readMapBlock(List assetList, int mapWidth, int mapHeight,
                              BufferedReader in) throws IOException {
        // cells1 has one extra column, cells2 one extra row, and passage is the corner grid with
        // one extra of each. A 2 by 1 map thus has 3 and 4 entries, and 2 by 6 corners.
        int[][] cells1 = new int[mapHeight][mapWidth + 1];
        int[][] cells2 = new int[mapHeight + 1][mapWidth];
        int[][] floorCells = new int[mapHeight][mapWidth];
        int[][] paintCells = new int[mapHeight][mapWidth];
        int[][] objCells = new int[mapHeight][mapWidth];
        int[][] passage = new int[mapHeight + 1][mapWidth + 1];
        int[][] topIndex = new int[mapHeight][mapWidth];

        StringBuffer buffer = new StringBuffer();
        String line;

        // All lines up to @mapEnd are joined into one string; each value is two hex digits, so
        // "3A" becomes 58.
        while (true) {
            line = in.readLine();
            if (line.startsWith("@mapEnd")) {
                break;
            }
            // separator lines are skipped
            if (line.startsWith("----")) {
                continue;
            }
            buffer.append(line);
        }
        if (line.startsWith("@mapEnd")) {
            // One two-character window runs through every layer in turn, so the file must list
            // cells1, cells2, floor, paint, object and top layers in that order. For width 2 and
            // height 1 that is 3 + 4 + 2 + 2 + 2 + 2 = 15 values, or 30 hex characters.
            int pos1 = 0, pos2 = 2;

            for (int i = 0; i < mapHeight; i++) {
                for (int j = 0; j < mapWidth + 1; j++) {
                    cells1[i][j] = Integer.parseInt(buffer.substring(pos1, pos2), 16);
                    pos1 += 2;
                    pos2 += 2;
                }
            }

            for (int i = 0; i < mapHeight + 1; i++) {
                for (int j = 0; j < mapWidth; j++) {
                    cells2[i][j] = Integer.parseInt(buffer.substring(pos1, pos2), 16);
                    pos1 += 2;
                    pos2 += 2;
                }
            }
            for (int i = 0; i < mapHeight; i++) {
                for (int j = 0; j < mapWidth; j++) {
                    floorCells[i][j] = Integer.parseInt(buffer.substring(pos1, pos2), 16);
                    pos1 += 2;
                    pos2 += 2;
                }
            }
            for (int i = 0; i < mapHeight; i++) {
                for (int j = 0; j < mapWidth; j++) {
                    paintCells[i][j] = Integer.parseInt(buffer.substring(pos1, pos2), 16);
                    pos1 += 2;
                    pos2 += 2;
                }
            }
            for (int i = 0; i < mapHeight; i++) {
                for (int j = 0; j < mapWidth; j++) {
                    objCells[i][j] = Integer.parseInt(buffer.substring(pos1, pos2), 16);
                    pos1 += 2;
                    pos2 += 2;
                }
            }
            // Mark both end points of each listed edge code with 1, or with 2 for code 33
            for (int i = 0; i < mapHeight; i++) {
                // cells1[i][j] marks corners (i, j) and (i + 1, j). The later cells2 pass can
                // overwrite a shared corner, so a corner set to 2 by code 33 here becomes 1 if a
                // cells2 edge of a listed code also touches it.
                for (int j = 0; j < mapWidth + 1; j++) {
                    switch (cells1[i][j]) {
                        case 1:
                        case 2:
                        case 6:
                        case 7:
                        case 8:
                        case 9:
                        case 10:
                        case 11:
                        case 12:
                        case 13:
                        case 14:
                        case 17:
                        case 49:
                        case 50:
                        case 56:
                        case 57:
                        case 58:
                        case 59:
                        case 60:
                        case 61:
                            passage[i][j] = 1;
                            passage[i + 1][j] = 1;
                            break;
                        case 33:
                            passage[i][j] = 2;
                            passage[i + 1][j] = 2;
                            break;
                        default:
                            break;
                    }
                }
            }

            for (int i = 0; i < mapHeight + 1; i++) {
                for (int j = 0; j < mapWidth; j++) {
                    // cells2[i][j] marks corners (i, j) and (i, j + 1), its two ends along the
                    // row.
                    switch (cells2[i][j]) {
                        case 1:
                        case 2:
                        case 6:
                        case 7:
                        case 8:
                        case 9:
                        case 10:
                        case 11:
                        case 12:
                        case 13:
                        case 14:
                        case 17:
                        case 49:
                        case 50:
                        case 56:
                        case 57:
                        case 58:
                        case 59:
                        case 60:
                        case 61:
                            passage[i][j] = 1;
                            passage[i][j + 1] = 1;
                            break;
                        case 33:
                            passage[i][j] = 2;
                            passage[i][j + 1] = 2;
                            break;
                        default:
                            break;
                    }
                }
            }

            // This local is header key 0 from @data, not the mapId field. The forced corners at
            // row 25 need at least 25 map rows and 14 columns.
            int mapId = getValue(0);
            if(mapId == 100 || mapId == 101) {
                passage[25][11] = 2;
                passage[25][14] = 2;
            }

            // The top layer is read last from the string. Nonzero ids are shifted by header key 4
            // and zero stays 0, so id 3 with offset 40 is stored as 43.
            int offset = getValue(4);
            for (int i = 0; i < mapHeight; i++) {
                for (int j = 0; j < mapWidth; j++) {
                    int id = Integer.parseInt(buffer.substring(pos1, pos2), 16);
                    if (id > 0) {
                        topIndex[i][j] = id + offset;
                    }
                    pos1 += 2;
                    pos2 += 2;
                }
            }

            // Appended in this fixed order: the five file layers, then the passage corners, then
            // the shifted top layer.
            for (int i = 0; i < mapHeight; i++) {
                for (int j = 0; j < mapWidth + 1; j++) {
                    assetList.add(cells1[i][j]);
                }
            }

            for (int i = 0; i < mapHeight + 1; i++) {
                for (int j = 0; j < mapWidth; j++) {
                    assetList.add(cells2[i][j]);
                }
            }

            for (int i = 0; i < mapHeight; i++) {
                for (int j = 0; j < mapWidth; j++) {
                    assetList.add(floorCells[i][j]);
                }
            }

            for (int i = 0; i < mapHeight; i++) {
                for (int j = 0; j < mapWidth; j++) {
                    assetList.add(paintCells[i][j]);
                }
            }

            for (int i = 0; i < mapHeight; i++) {
                for (int j = 0; j < mapWidth; j++) {
                    assetList.add(objCells[i][j]);
                }
            }

            for (int i = 0; i < mapHeight + 1; i++) {
                for (int j = 0; j < mapWidth + 1; j++) {
                    assetList.add(passage[i][j]);
                }
            }

            for (int i = 0; i < mapHeight; i++) {
                for (int j = 0; j < mapWidth; j++) {
                    assetList.add(topIndex[i][j]);
                }
            }
        }
    }

    private int[] loadMapData() {
        List assetList = new ArrayList();
        String line;
        BufferedReader br = null;
        try {
            // mapId 3 opens "map/map_3.txt".
            InputStream in = ResourceHelper.openAsset("map/map_"+
                    mapId+".txt");
            br = new BufferedReader(new InputStreamReader(in, "UTF-8"));

            while ((line = br.readLine()) != null) {
                // strip half-width spaces, full-width spaces and tabs
                line = line.replaceAll("[ 　\t]", "");

                // Fields 1 to 8 go to keys 0 to 7, so "@data,5,..." sets key 0 to 5.
                if (line.startsWith("@data")) {
                    final String[] values = line.split(",");

                    putValue(0, Integer.parseInt(values[1]));
                    putValue(1, Integer.parseInt(values[2]));
                    putValue(2, Integer.parseInt(values[3]));

                    putValue(3, Integer.parseInt(values[4]));

                    putValue(4, Integer.parseInt(values[5]));
                    putValue(5, Integer.parseInt(values[6]));

                    putValue(6, Integer.parseInt(values[7]));
                    putValue(7, Integer.parseInt(values[8]));
                } else if (line.startsWith("@texture")) {
                    final String[] values = line.split(",");
                    assetList.add(Integer.parseInt(values[1]));

                } else if (line.startsWith("@fog")) {
                    final String[] values = line.split(",");

                    final float[] fogs = new float[]{
                            Float.parseFloat(values[1]),
                            Float.parseFloat(values[2]),
                            Float.parseFloat(values[3]),
                            Float.parseFloat(values[4]),
                            Float.parseFloat(values[5]),
                            Float.parseFloat(values[6])};

                    // fog values are stored as hundredths
                    for (int i = 0; i < 6; i++) {
                        // The cast truncates: 1.25 becomes 125, and 0.257 becomes 25.
                        assetList.add((int) (fogs[i] * 100f));
                    }
                } else if (line.startsWith("@map")) {
                    final String[] values = line.split(",");

                    final int mapWidth = Integer.parseInt(values[1]);
                    final int mapHeight = Integer.parseInt(values[2]);

                    assetList.add(mapWidth);
                    assetList.add(mapHeight);
                    readMapBlock(assetList, mapWidth, mapHeight, br);
                }
            }
        } catch (UnsupportedEncodingException ue) {
            // An I/O failure is only printed, and whatever was collected before it is still
            // converted and returned.
            ue.printStackTrace();
        } catch (IOException ie) {
            ie.printStackTrace();
        } finally {
            try {
                br.close();
            } catch (IOException ie) {
                ie.printStackTrace();
            }
        }
        // Unboxes the Integer list into the int array that DungeonMap.load takes.
        final int count = assetList.size();
        int[] assets = new int[count];

        for (int i = 0; i < count; i++) {
            assets[i] = (Integer) assetList.get(i);
        }
        return assets;
    }

    // Packs the eight stored values as big-endian ints
    private byte[] serialize() {
        // COUNT << 2 = 32 bytes, four per key. Key 0 = 100 packs as 00 00 00 64, and a missing key
        // packs as FF FF FF FF.
        final ByteBuffer buffer = ByteBuffer.allocate(COUNT << 2);
        for (int i = 0; i < COUNT; i++) {
            buffer.putInt(getValue(order[i]));
        }
        // flip moves the position back to 0, so get copies all 32 written bytes.
        buffer.flip();
        final byte[] bytes = new byte[COUNT << 2];
        buffer.get(bytes);

        return bytes;
    }

    /**
     * Blob 0 holds the header, blob 1 the map ints and blob 2 the layer tiles, each converted with
     * GlContext.toInts. On a first visit with no blobs, the asset is parsed and the result
     * inserted, so the next load of the same mapId takes the cached branch.
     */
    public final void load(TextureManager textureManager, GameDataStore dataStore,
                           GameState player) {
        this.player = player;

        // The previous map is freed before replacement; the same holds for layer below.
        if (mapModel != null) {
            mapModel.dispose(textureManager);
            mapModel = null;
        }
        mapModel = new DungeonMap();
        // Player value 101 selects the floor; the cache and the asset path are both keyed by it.
        mapId = player.getValue(101);

        final byte[][] data = dataStore.loadEncounterBlobs(mapId);
        if (data != null) {
            final int[] steps = GlContext.toInts(data[0]);
            putValue(0, steps[0]);
            putValue(1, steps[1]);
            putValue(2, steps[2]);
            putValue(3, steps[3]);
            putValue(4, steps[4]);
            putValue(5, steps[5]);
            putValue(6, steps[6]);
            putValue(7, steps[7]);

            final int[] maps = GlContext.toInts(data[1]);
            mapModel.load(textureManager, maps);
        } else {
            final int[] assets = loadMapData();
            mapModel.load(textureManager, assets);
        }
        // Player counter 95 equal to 1 passes true to buildMeshes; any other value passes false.
        final boolean vertical = player.getCounter(95) == 1;
        mapModel.buildMeshes(vertical);
        if (layer != null) {
            layer.release(textureManager);
            layer = null;
        }
        layer = new TileMapRenderer(textureManager);
        final int totalItems = mapModel.getObjectCount();
        final int[] mapSize = mapModel.getSize();
        layer.initialize(totalItems, mapSize[0], mapSize[1]);
        // Saved tiles are restored only on a cache hit; on a first visit the layer keeps what
        // initialize set.
        if (data != null) {
            final int[] tiles = GlContext.toInts(data[2]);
            layer.loadTiles(tiles);
        }

        final int playerMode = player.getMode();
        int cursorX = player.getCursorX();
        int cursorY = player.getCursorY();
        // If the cursor lies outside the map, only map 1 with column 15 and a row past 30 is
        // clamped to (15, 30). Any other case repeats the same lookup outside the try, so a second
        // failure propagates.
        try {
            final int[] edges = mapModel.getCellEdges(cursorX, cursorY);
            layer.fillAt(edges, playerMode, cursorX, cursorY);
        } catch (ArrayIndexOutOfBoundsException ex) {
            // On map 1 a cursor below row 30 in column 15 is moved back to (15, 30)
            boolean checkFlag = player.getValue(101) == 1 && cursorX == 15 && cursorY > 30;
            if (checkFlag) {
                player.setCursor(15, 30);
                cursorX = player.getCursorX();
                cursorY = player.getCursorY();
            }
            final int[] edgeVal = mapModel.getCellEdges(cursorX, cursorY);
            layer.fillAt(edgeVal, playerMode, cursorX, cursorY);
        }
        // serialize packs the header that loadMapData just stored, so the cache keeps the @data
        // values.
        if (data == null) {
            dataStore.insertEncounter(mapId,
                    serialize(), mapModel.toBytes(), layer.toBytes(), false);
        }
        // These calls need the camera from resize; setStepping(false) then starts a fresh step
        // count and limit for the floor.
        updateCamera();
        setStepping(false);
    }

    public final void save(GameDataStore dataStore) {
        if (layer != null && player != null) {
            // The save methods here all skip silently before load or after release, when layer is
            // null.
            dataStore.saveEncounterOption(player, mapId, layer.toBytes());
        }
    }

    public final void saveAt(GameDataStore dataStore, int saveSlot) {
        if (layer != null && player != null) {
            dataStore.removeUnitWithEncounterOption(player, saveSlot, mapId, layer.toBytes());
        }
    }

    public final void saveLayer(GameDataStore dataStore) {
        if (layer != null) {
            dataStore.setEncounterOption(mapId, layer.toBytes());
        }
    }

    /**
     * The change is applied to both the model and the layer, then the whole cached record is
     * rewritten with the header, map and tiles.
     */
    public final void update(GameDataStore dataStore, int x, int y, int value, int edgeVal) {
        mapModel.setLayerValue(x, y, value, edgeVal);
        layer.setTile(x, y, value, edgeVal);

        if (mapModel != null && layer != null) {
            dataStore.updateEncounter(mapId,
                    serialize(), mapModel.toBytes(), layer.toBytes());
        }
    }

    public final void setStepping(boolean stepping) {
        if (stepping) {
            if (stepCount > 0) {
                // A positive count is redrawn with GlContext.randomInt(1, stepCount), so it drops
                // to a lower value or stays; zero stays zero.
                stepCount = GlContext.randomInt(1, stepCount);
            }
        } else {
            stepCount = 0;
            // For example, keys 5, 6 and 7 being 10, 3 and 20 give 10 + GlContext.randomInt(8,
            // 20).
            stepLimit = getValue(5) + GlContext.randomInt(getValue(6) + 5, getValue(7));
        }
    }

    /**
     * After loading the tiles, the cell at the cursor is filled again so it matches the player's
     * position and facing.
     */
    public final void restore(int[] tiles) {
        layer.loadTiles(tiles);
        final int cursorX = player.getCursorX();
        final int cursorY = player.getCursorY();
        final int[] edges = mapModel.getCellEdges(cursorX, cursorY);

        layer.fillAt(edges, player.getMode(), cursorX, cursorY);
    }

    public final boolean isPassable(int pattern, int x, int y) {
        return mapModel.isPassable(pattern, x, y);
    }

    public final int getTileKind() {
        return mapModel.getDecoration(player.getCursorX(), player.getCursorY());
    }

    /**
     * Counts a step only while player counter 98 is 0 and the tile decoration is positive. Once
     * stepCount reaches stepLimit, every later counted step also returns true until
     * setStepping(false) resets it; with limit 12, the 12th counted step is the first true result.
     */
    public final boolean isStepLimitReached() {
        boolean stepReached = false;
        if (player.getCounter(98) == 0) {
            if (getTileKind() > 0) {
                stepCount++;
                stepReached = stepCount >= stepLimit;
            }
        }
        return stepReached;
    }

    public final void drawFrame(GL10 gl, TextureManager tm) {
        gl.glViewport(0, viewTop, screenWidth, viewHeight);
        camera.applyView(gl);
        mapModel.draw(gl, tm);
        setupView(gl);
    }

    public final void drawLayer(GL10 gl, TextureManager tm) {
        layer.draw(gl, tm);
    }

    public final boolean rollEncounter() {
        // True only on a marked cell, and then only when GlContext.randomInt(1, 1000) returns 900
        // or less.
        return mapModel.isMarked(player.getCursorX(), player.getCursorY()) && GlContext.randomInt(1,
                1000) <= 900;
    }

    public final void touchTile() {
        mapModel.resetFlag(player.getCursorX(), player.getCursorY());
    }

    public final void refreshLayer() {
        final int cursorX = player.getCursorX();
        final int cursorY = player.getCursorY();
        final int[] values = mapModel.getCellEdges(cursorX, cursorY);
        layer.fillAt(values, player.getMode(), cursorX, cursorY);
    }

    /**
     * Modes 0, 4 and 5 move the cursor within the map size, and every other mode, including -1,
     * goes to rotate.
     */
    public final void applyMode() {
        switch (mode) {
            case 0:
            case 4:
            case 5:
                final int[] mapSize = mapModel.getSize();
                player.moveCursor(mode, mapSize[0], mapSize[1]);
                break;
            default:
                player.rotate(mode);
                break;
        }
    }

    public final void updateCamera() {
        camera.placeAt(player.getCursorX(), player.getCursorY(), player.getMode());
    }

    public final int getMode() {
        return mode;
    }

    public final void clearModes() {
        modeA = false;
        modeB = false;
        modeC = false;
        modeD = false;
        modeE = false;
        modeF = false;
    }

    public final boolean hasMode() {
        return modeC || modeE || modeD || modeB || modeA || modeF;
    }

    /**
     * Values outside 0 to 5 leave all flags as they were.
     */
    public final void setMode(int mode) {
        switch (mode) {
            case 0:
                modeA = true;
                modeB = modeC = modeD = modeE = modeF = false;
                break;
            case 1:
                modeB = true;
                modeA = modeC = modeD = modeE = modeF = false;
                break;
            case 2:
                modeC = true;
                modeA = modeB = modeD = modeE = modeF = false;
                break;
            case 3:
                modeD = true;
                modeA = modeB = modeC = modeE = modeF = false;
                break;
            case 4:
                modeE = true;
                modeA = modeB = modeC = modeD = modeF = false;
                break;
            case 5:
                modeF = true;
                modeA = modeB = modeC = modeD = modeE = false;
                break;
            default:
                break;
        }
    }

    /**
     * A nonnegative selection sets mode 0, so the next isInside and applyMode treat it as a
     * forward move.
     */
    public final int locateTile() {
        final int selected = mapModel.getSelectedValue(player.getMode());
        if (selected >= 0) {
            mode = 0;
        }
        return selected;
    }

    public final void setPaused(boolean paused) {
        layer.setAnimating(paused);
    }

    public final void clearMap() {
        mapModel.deselect();
    }

    /**
     * Advances the camera animation for the current mode by v and returns the camera's answer;
     * mode -1 or any other value returns false.
     */
    public final boolean isInside(float v) {
        switch (mode) {
            case 0:
                return camera.slideAlong(v, player.getMode());
            case 1:
                return camera.spinLeft(v, player.getMode());
            case 2:
                return camera.tumble(v, player.getMode());
            case 3:
                return camera.spinRight(v, player.getMode());
            case 4:
                return camera.slideLeft(v, player.getMode());
            case 5:
                return camera.slideAcross(v, player.getMode());
            default:
                break;
        }
        return false;
    }

    /**
     * Flags are checked in the order A, B, C, D, E, F. A, E and F first test the edge in the
     * moving direction, and a listed code returns false without changing mode. Code 14, though
     * marked in the passage grid, is absent from these lists, so an edge of code 14 lets the mode
     * be chosen. B, C and D always succeed.
     */
    public final boolean resolveMove() {

        boolean modeChosen = true;

        if (modeA) {
            final int playerMode = player.getMode();
            final int cursorX = player.getCursorX();
            final int cursorY = player.getCursorY();

            switch (mapModel.getEdge(playerMode, cursorX, cursorY)) {
                case 1:
                case 2:
                case 6:
                case 7:
                case 8:
                case 9:
                case 10:
                case 11:
                case 12:
                case 13:
                case 17:
                case 33:
                case 49:
                case 50:
                case 56:
                case 57:
                case 58:
                case 59:
                case 60:
                case 61:
                    modeChosen = false;
                    break;
                default:
                    this.mode = 0;
                    break;
            }
        } else if (modeB) {
            this.mode = 1;
        } else if (modeC) {
            this.mode = 2;
        } else if (modeD) {
            this.mode = 3;
        } else if (modeE) {
            // remap the facing direction before checking the edge
            int playerMode = player.getMode();
            // For E, facing 1 checks direction 4, 2 checks 1, 3 checks 2 and 4 checks 3; facing 0
            // and any other value are used unchanged.
            switch (playerMode) {
                case 0:
                    break;
                case 1:
                    playerMode = 4;
                    break;
                case 2:
                    playerMode = 1;
                    break;
                case 3:
                    playerMode = 2;
                    break;
                case 4:
                    playerMode = 3;
                    break;
            }
            final int cursorX = player.getCursorX();
            final int cursorY = player.getCursorY();

            switch (mapModel.getEdge(playerMode, cursorX, cursorY)) {
                case 1:
                case 2:
                case 6:
                case 7:
                case 8:
                case 9:
                case 10:
                case 11:
                case 12:
                case 13:
                case 17:
                case 33:
                case 49:
                case 50:
                case 56:
                case 57:
                case 58:
                case 59:
                case 60:
                case 61:
                    modeChosen = false;
                    break;
                default:
                    this.mode = 4;
                    break;
            }
        } else if (modeF) {
            // remap the facing direction before checking the edge
            int playerMode = player.getMode();

            // For F, the mapping runs the other way: 1 checks 2, 2 checks 3, 3 checks 4 and 4
            // checks 1.
            switch (playerMode) {
                case 0:
                    break;
                case 1:
                    playerMode = 2;
                    break;
                case 2:
                    playerMode = 3;
                    break;
                case 3:
                    playerMode = 4;
                    break;
                case 4:
                    playerMode = 1;
                    break;
            }
            final int cursorX = player.getCursorX();
            final int cursorY = player.getCursorY();

            switch (mapModel.getEdge(playerMode, cursorX, cursorY)) {
                case 1:
                case 2:
                case 6:
                case 7:
                case 8:
                case 9:
                case 10:
                case 11:
                case 12:
                case 13:
                case 17:
                case 33:
                case 49:
                case 50:
                case 56:
                case 57:
                case 58:
                case 59:
                case 60:
                case 61:
                    modeChosen = false;
                    break;
                default:
                    this.mode = 5;
                    break;
            }
        } else {
            // With no flag raised, false is returned and mode keeps its previous value.
            modeChosen = false;
        }
        return modeChosen;
    }

    public final boolean isCameraAligned() {
        return camera.walk(player.getMode());
    }

    /**
     * Only edge codes 2, 6, 7, 8, 9, 17, 50, 56 and 57 in the facing direction try selectObject;
     * every other code returns false.
     */
    public final boolean canInteract() {
        boolean interactive = false;
        final int playerMode = player.getMode();
        final int cursorX = player.getCursorX();
        final int cursorY = player.getCursorY();

        switch (mapModel.getEdge(playerMode, cursorX, cursorY)) {
            case 2:
            case 6:
            case 7:
            case 56:
            case 17:
            case 8:
            case 9:
            case 57:
            case 50:
                interactive = mapModel.selectObject(playerMode, cursorX, cursorY);
                break;
            default:
                break;
        }
        return interactive;
    }

    // Resets to a full-screen 2D orthographic projection
    private void setupView(GL10 gl) {
        gl.glViewport(0, 0, screenWidth, screenHeight);
        gl.glMatrixMode(GL10.GL_PROJECTION);
        gl.glLoadIdentity();
        // Bottom is screenHeight and top is 0, so y grows downward in pixels. The color is reset
        // to opaque white so later 2D draws are not tinted.
        gl.glOrthof(0, screenWidth, screenHeight, 0f, 1f, -1f);
        gl.glMatrixMode(GL10.GL_MODELVIEW);
        gl.glLoadIdentity();
        gl.glColor4f(1, 1, 1, 1);
    }
}
