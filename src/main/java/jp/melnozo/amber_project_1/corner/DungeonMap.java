/*
 * Holds a grid dungeon level and turns it into something drawable. load unpacks a flat int array
 * into seven layers: cell layers of rows × columns, vertical edges of rows × (columns+1),
 * horizontal edges of (rows+1) × columns and poles of (rows+1) × (columns+1). buildMeshes then
 * merges the static pieces into one board mesh, keeps interactive edges as Route objects and keeps
 * some tile codes as rotating actors; draw and drawAnimated render them under linear fog. load
 * must run before buildMeshes, and buildMeshes before drawing or any object query. toBytes writes
 * the layers back in the order load reads them. selectObject and isPassable set the shared
 * selectedObject that getSelectedValue and deselect then act on.
 */
package jp.melnozo.amber_project_1.corner;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.microedition.khronos.opengles.GL10;

import com.common.util.GlContext;
import jp.melnozo.camera.CameraNode;
import jp.melnozo.camera.scene.MapObject;
import jp.melnozo.camera.Route;
import jp.melnozo.camera.Transform;
import jp.melnozo.graphics.Point3;
import jp.melnozo.graphics.TextureManager;

public final class DungeonMap {
	private int stageId;
	private String texturePath;
	
	private int columns;
	private int rows;
	
	/**
	 * Indexed [y][x] with x from 0 to columns; buildMeshes places entry [y][x] on the line at x,
	 * centred on row y, so cell (col,row) is bounded by entries col and col+1.
	 */
	private int[][] verticalEdges;
	/**
	 * Indexed [y][x] with y from 0 to rows; entry [y][x] lies on the line at z = y across column
	 * x, so cell (col,row) is bounded by entries row and row+1.
	 */
	private int[][] horizontalEdges;
	private int[][] floorTypes;
	private int[][] floorFlags;
	/**
	 * load records every cell whose code is 49 in cellFlags, and buildMeshes turns codes 65, 70
	 * and 71 into actors.
	 */
	private int[][] tileCodes;
	/**
	 * One entry per grid corner; buildMeshes draws codes 1 and 2 with two different pole models.
	 */
	private int[][] poles;
	private int[][] decorations;
	
	private Point3 boardMesh;
	private Point3 upstairsMesh;
	private Point3 downstairsMesh;
	private Point3 peopleMesh;
	
	/**
	 * buildMeshes starts this at 1 and adds one only for some codes; codes 14, 48, 49, 50 and 56
	 * to 61 and all poles add nothing. It stays 0 until buildMeshes runs.
	 */
	private int objectCount;
	/**
	 * Set by selectObject and isPassable, read by getSelectedValue and cleared by deselect.
	 */
	private Route selectedObject;
	private float[] fogColor = new float[4];
	/**
	 * Fog start and end distances, in that order.
	 */
	private float[] fogRange = new float[2];
	
	/**
	 * Interactive edge objects (TwinCorner, SingleCorner, QuadCorner), in the order buildMeshes
	 * found them; selectObject and isPassable take the first match.
	 */
	private List objects = new ArrayList();
	/**
	 * MapObject markers of type 1, 2 or 3, drawn only by drawAnimated.
	 */
	private List actors = new ArrayList();
	/**
	 * Keys have the form "col_row" and values are Boolean; a cell without a key counts as
	 * unmarked.
	 */
	private Map cellFlags = new HashMap();
	/**
	 * Reused by load, isMarked and resetFlag to build the "col_row" keys.
	 */
	private StringBuffer keyBuffer = new StringBuffer();
	
	/**
	 * Returns -1 when nothing is selected. Otherwise it calls turnTo(1, axis) on the selected
	 * route and returns its id; deselect undoes this with turnTo(0, -1).
	 */
	public final int getSelectedValue(int axis) {
		int result = -1;
		if(this.selectedObject != null) {
			this.selectedObject.turnTo(1, axis);
			result = this.selectedObject.getId();
		}
		return result;
	}
	/**
	 * param1 names a side of cell (param2 = column, param3 = row): 1 reads horizontal edge row, 2
	 * reads vertical edge col+1, 3 reads horizontal edge row+1, 4 reads vertical edge col, and any
	 * other value returns -1. Example: side 2 of cell (2,3) reads verticalEdges[3][3].
	 */
	public final int getEdge(int param1, int param2, int param3) {
		int result = -1;
		switch(param1) {
		case 1:
			result = this.horizontalEdges[param3][param2];
			break;
		case 2:
			result = this.verticalEdges[param3][param2 + 1];
			break;
		case 3:
			result = this.horizontalEdges[param3 + 1][param2];
			break;
		case 4:
			result = this.verticalEdges[param3][param2];
			break;
		}
		return result;
	}
	
	/**
	 * Layers 0 to 6 follow the order in which load reads them. Other layer numbers change nothing,
	 * and indices outside a layer throw ArrayIndexOutOfBoundsException.
	 */
	public final void setLayerValue(int layer, int col, int row, int value) {
		switch(layer) {
		case 0:
			this.verticalEdges[row][col] = value;
			break;
		case 1:
			this.horizontalEdges[row][col] = value;
			break;
		case 2:
			this.floorTypes[row][col] = value;
			break;
		case 3:
			this.floorFlags[row][col] = value;
			break;
		case 4:
			this.tileCodes[row][col] = value;
			break;
		case 5:
			this.poles[row][col] = value;
			break;
		case 6:
			this.decorations[row][col] = value;
			break;
		}
	}
	
	/**
	 * Sets linear fog from fogColor and fogRange, turns on depth testing, binds the level atlas
	 * and draws the merged board before letting each edge object finish its own drawing. It then
	 * turns fog, depth and texturing off again. boardMesh must exist, so buildMeshes has to run
	 * first and dispose must not have run.
	 */
	public final void draw(GL10 gl, TextureManager textures) {
		Iterator iter;
		gl.glFogf(GL10.GL_FOG_MODE, GL10.GL_LINEAR);
		gl.glFogfv(GL10.GL_FOG_COLOR, this.fogColor, 0);
		gl.glHint(GL10.GL_FOG_HINT, GL10.GL_FASTEST);
		gl.glFogf(GL10.GL_FOG_START, this.fogRange[0]);
		gl.glFogf(GL10.GL_FOG_END, this.fogRange[1]);
		gl.glEnable(GL10.GL_FOG);
		gl.glEnable(GL10.GL_DEPTH_TEST);
		gl.glColor4f(1.0F, 1.0F, 1.0F, 1.0F);
		textures.bindNamedTexture(gl, this.texturePath);
		this.boardMesh.draw();
		iter = this.objects.iterator();
		while(iter.hasNext()) {
			((Route)iter.next()).finish();
		}
		gl.glDisable(GL10.GL_FOG);
		gl.glDisable(GL10.GL_DEPTH_TEST);
		TextureManager.disableTexture(gl);
	}
	/**
	 * Does the same as draw, then draws the actors at the given spin angle. Each actor is moved to
	 * its cell centre, (x+0.5, 0, y+0.5), and turned about the Y axis; an actor at (2,5) is drawn
	 * at (2.5, 0, 5.5).
	 */
	public final void drawAnimated(GL10 gl, TextureManager textures, float angle) {
		Iterator iter;
		MapObject mapObj;
		gl.glFogf(GL10.GL_FOG_MODE, GL10.GL_LINEAR);
		gl.glFogfv(GL10.GL_FOG_COLOR, this.fogColor, 0);
		gl.glHint(GL10.GL_FOG_HINT, GL10.GL_FASTEST);
		gl.glFogf(GL10.GL_FOG_START, this.fogRange[0]);
		gl.glFogf(GL10.GL_FOG_END, this.fogRange[1]);
		gl.glEnable(GL10.GL_FOG);
		gl.glEnable(GL10.GL_DEPTH_TEST);
		gl.glColor4f(1.0F, 1.0F, 1.0F, 1.0F);
		textures.bindNamedTexture(gl, this.texturePath);
		this.boardMesh.draw();
		iter = this.objects.iterator();
		while(iter.hasNext()) {
			((Route)iter.next()).finish();
		}
		// Fog goes off before the actors so they are drawn unfogged, while depth testing stays on
		// until they are done.
		gl.glDisable(GL10.GL_FOG);
		iter = this.actors.iterator();
		while(iter.hasNext()) {
			mapObj = (MapObject)iter.next();
			// Type 1 uses the upstairs mesh, 2 the downstairs mesh and 3 the people mesh; other
			// types are skipped.
			switch(mapObj.type) {
			case 1:
				gl.glPushMatrix();
				gl.glTranslatef((float)mapObj.x + 0.5F, 0.0F, (float)mapObj.y + 0.5F);
				gl.glRotatef(angle, 0.0F, 1.0F, 0.0F);
				this.upstairsMesh.draw();
				gl.glPopMatrix();
				break;
			case 2:
				gl.glPushMatrix();
				gl.glTranslatef((float)mapObj.x + 0.5F, 0.0F, (float)mapObj.y + 0.5F);
				gl.glRotatef(angle, 0.0F, 1.0F, 0.0F);
				this.downstairsMesh.draw();
				gl.glPopMatrix();
				break;
			case 3:
				gl.glPushMatrix();
				gl.glTranslatef((float)mapObj.x + 0.5F, 0.0F, (float)mapObj.y + 0.5F);
				gl.glRotatef(angle, 0.0F, 1.0F, 0.0F);
				this.peopleMesh.draw();
				gl.glPopMatrix();
				break;
			}
		}
		gl.glDisable(GL10.GL_DEPTH_TEST);
		TextureManager.disableTexture(gl);
	}
	/**
	 * Each mesh is released only if present and then set to null, so a second call skips them.
	 * Every edge object is reset and the atlas texture is unloaded. The objects and actors lists
	 * keep their entries.
	 */
	public final void dispose(TextureManager textures) {
		if(this.boardMesh != null) {
			this.boardMesh.release();
			this.boardMesh = null;
		}
		if(this.upstairsMesh != null) {
			this.upstairsMesh.release();
			this.upstairsMesh = null;
		}
		if(this.downstairsMesh != null) {
			this.downstairsMesh.release();
			this.downstairsMesh = null;
		}
		if(this.peopleMesh != null) {
			this.peopleMesh.release();
			this.peopleMesh = null;
		}
		Iterator iter = this.objects.iterator();
		while(iter.hasNext()) {
			Route route = (Route)iter.next();
			route.reset();
		}
		textures.unloadNamed(this.texturePath);
	}
	// params: stage id, fog color and fog start/end (scaled by 100), columns, rows, then the layers
	public final void load(TextureManager textures, int[] params) {
		// paramIndex walks the array once in a fixed order, so its length must be at least 9 +
		// rows·(columns+1) + (rows+1)·columns + 4·rows·columns + (rows+1)·(columns+1). With
		// columns=2 and rows=1 that is 9 + 3 + 4 + 8 + 6 = 30 ints; a shorter array throws
		// ArrayIndexOutOfBoundsException.
		int cols;
		int width;
		int height;
		int paramIndex = 0;
		this.stageId = params[paramIndex++];
		// Each stage id gets its own atlas, loaded at 1024 × 1024.
		this.texturePath = "objtexture/atlas_dungeon_" + this.stageId + ".png";
		textures.loadTextureSized(this.texturePath, 1024, 1024);
		// wait until the texture is loaded
		while(!textures.contains(this.texturePath)) {
		};
		// Each fog value is stored as a hundredth, so 75 becomes 0.75; toBytes multiplies by 100
		// again.
		this.fogColor[0] = (float)params[paramIndex++] / 100.0F;
		this.fogColor[1] = (float)params[paramIndex++] / 100.0F;
		this.fogColor[2] = (float)params[paramIndex++] / 100.0F;
		this.fogColor[3] = (float)params[paramIndex++] / 100.0F;
		this.fogRange[0] = (float)params[paramIndex++] / 100.0F;
		this.fogRange[1] = (float)params[paramIndex++] / 100.0F;
		this.columns = params[paramIndex++];
		this.rows = params[paramIndex++];
		cols = this.columns;
		width = cols + 1;
		height = this.rows + 1;
		// Edge and pole layers get one extra row and/or column because they lie on the grid lines,
		// not inside the cells.
		this.verticalEdges = new int[this.rows][width];
		this.horizontalEdges = new int[height][cols];
		this.floorTypes = new int[this.rows][cols];
		this.floorFlags = new int[this.rows][cols];
		this.tileCodes = new int[this.rows][cols];
		this.poles = new int[height][width];
		this.decorations = new int[this.rows][cols];
		for(int i = 0; i < this.rows; i++) {
			for(int j = 0; j < width; j++) {
				this.verticalEdges[i][j] = params[paramIndex++];
			}
		}
		for(int i = 0; i < height; i++) {
			for(int j = 0; j < cols; j++) {
				this.horizontalEdges[i][j] = params[paramIndex++];
			}
		}
		for(int i = 0; i < this.rows; i++) {
			for(int j = 0; j < cols; j++) {
				this.floorTypes[i][j] = params[paramIndex++];
			}
		}
		for(int i = 0; i < this.rows; i++) {
			for(int j = 0; j < cols; j++) {
				this.floorFlags[i][j] = params[paramIndex++];
			}
		}
		for(int i = 0; i < this.rows; i++) {
			for(int j = 0; j < cols; j++) {
				this.tileCodes[i][j] = params[paramIndex++];
				// Each cell with code 49 starts out marked. Column 3, row 1 gives the key "3_1".
				if(this.tileCodes[i][j] == 49) {
					this.keyBuffer.setLength(0);
					this.keyBuffer.append(j+"_"+i);
					this.cellFlags.put(this.keyBuffer.toString(), true);
				}
			}
		}
		for(int i = 0; i < height; i++) {
			for(int j = 0; j < width; j++) {
				this.poles[i][j] = params[paramIndex++];
			}
		}
		for(int i = 0; i < this.rows; i++) {
			for(int j = 0; j < cols; j++) {
				this.decorations[i][j] = params[paramIndex++];
			}
		}
	}
	/**
	 * param1 picks the star variant of the switch-wall model. Static pieces are made by resetting
	 * a template node, rotating and translating it, and appending its transformed values to
	 * allValues2, while offset adds up their sizes. Interactive edges become Route objects built
	 * from their own model copies. All static values are then copied into one Point3 board mesh.
	 */
	public final void buildMeshes(boolean param1) {
		int offset = 0;
		int total = 0;
		this.objectCount = 1;
		this.upstairsMesh = new Transform("obj/board_upstairs.obj").getVector();
		this.downstairsMesh = new Transform("obj/board_downstairs.obj").getVector();
		this.peopleMesh = new Transform("obj/board_people.obj").getVector();
		CameraNode floorNode = new CameraNode("obj/floor_a.obj");
		CameraNode floorSwitchNode = new CameraNode("obj/floor_switch_a.obj");
		CameraNode floorNode2 = new CameraNode("obj/floor_c.obj");
		CameraNode cellNode = new CameraNode("obj/cell_a.obj");
		CameraNode wallNode = new CameraNode("obj/wall_a.obj");
		CameraNode openWallNode = new CameraNode("obj/open_wall_a.obj");
		CameraNode wallNode2 = new CameraNode("obj/wall_c.obj");
		CameraNode poleNode = new CameraNode("obj/pole_a.obj");
		CameraNode poleNode2 = new CameraNode("obj/pole_c.obj");
		CameraNode signNode = new CameraNode("obj/sign_wall_a.obj");
		CameraNode switchNode = new CameraNode(param1 ? "obj/switch_wall_a_star.obj" : "obj/switch_wall_a.obj");
		CameraNode dwallNode = new CameraNode("obj/dwall_a.obj");
		CameraNode doorNode = new CameraNode("obj/door_a_l.obj");
		CameraNode doorNode2 = new CameraNode("obj/door_a_r.obj");
		CameraNode onewayNode = new CameraNode("obj/one_way_door_a_l.obj");
		CameraNode onewayNode2 = new CameraNode("obj/one_way_door_a_r.obj");
		CameraNode grateNode = new CameraNode("obj/iron_barred_a_l.obj");
		CameraNode gradeNode2 = new CameraNode("obj/iron_barred_a_r.obj");
		// One float array per placed static piece, kept in placement order.
		List allValues2 = new ArrayList();
		// A vertical edge at (x,y) is placed at (x, 0, y+0.5), the middle of its line; x=3, y=1
		// gives (3, 0, 1.5). Codes drawn with a 180° turn face the other way. Codes 49, 50, 56 to
		// 61 build the same pieces as 1, 2, 8, 9 and 10 to 13 but add nothing to objectCount.
		for(int y = 0; y < this.rows; y++) {
			for(int x = 0; x < this.columns + 1; x++) {
				int value = this.verticalEdges[y][x];
				switch(value) {
				case 1:
					wallNode.reset();
					wallNode.translate(1.0F * x, 0.0F, 0.5F + 1.0F * y);
					allValues2.add(wallNode.getValues());
					offset += wallNode.size();
					this.objectCount++;
					break;
				case 2:
					// The second argument, 0, is the direction that selectObject and isPassable
					// pass to isAt for vertical edges.
					this.objects.add(new TwinCorner(value, 0, x, y, dwallNode.buildModel(), doorNode.buildModel(), doorNode2.buildModel()));
					this.objectCount++;
					break;
				case 6:
					// SingleCorner and QuadCorner on vertical edges get 2 or 4, the numbers
					// getEdge and selectObject use for the vertical sides of a cell.
					this.objects.add(new SingleCorner(value, 0, x, y, 2, switchNode.buildModel(), dwallNode.buildModel(), doorNode.buildModel(), doorNode2.buildModel()));
					this.objectCount++;
					break;
				case 7:
					this.objects.add(new SingleCorner(value, 0, x, y, 4, switchNode.buildModel(), dwallNode.buildModel(), doorNode.buildModel(), doorNode2.buildModel()));
					this.objectCount++;
					break;
				case 8:
					this.objects.add(new QuadCorner(value, 0, x, y, 2, dwallNode.buildModel(), onewayNode.buildModel(), onewayNode2.buildModel()));
					this.objectCount++;
					break;
				case 9:
					this.objects.add(new QuadCorner(value, 0, x, y, 4, dwallNode.buildModel(), onewayNode.buildModel(), onewayNode2.buildModel()));
					this.objectCount++;
					break;
				case 10:
					signNode.reset();
					signNode.translate(1.0F * x, 0.0F, 0.5F + 1.0F * y);
					allValues2.add(signNode.getValues());
					offset += signNode.size();
					this.objectCount++;
					break;
				case 11:
					signNode.reset();
					signNode.rotate(180.0F, 0.0F, 1.0F, 0.0F);
					signNode.translate(1.0F * x, 0.0F, 0.5F + 1.0F * y);
					allValues2.add(signNode.getValues());
					offset += signNode.size();
					this.objectCount++;
					break;
				case 12:
					switchNode.reset();
					switchNode.translate(1.0F * x, 0.0F, 0.5F + 1.0F * y);
					allValues2.add(switchNode.getValues());
					offset += switchNode.size();
					this.objectCount++;
					break;
				case 13:
					switchNode.reset();
					switchNode.rotate(180.0F, 0.0F, 1.0F, 0.0F);
					switchNode.translate(1.0F * x, 0.0F, 0.5F + 1.0F * y);
					allValues2.add(switchNode.getValues());
					offset += switchNode.size();
					this.objectCount++;
					break;
				case 14:
					openWallNode.reset();
					openWallNode.translate(1.0F * x, 0.0F, 0.5F + 1.0F * y);
					allValues2.add(openWallNode.getValues());
					offset += openWallNode.size();
					break;
				case 17:
					this.objects.add(new TwinCorner(value, 0, x, y, openWallNode.buildModel(), grateNode.buildModel(), gradeNode2.buildModel()));
					this.objectCount++;
					break;
				case 33:
					wallNode2.reset();
					wallNode2.translate(1.0F * x, 0.0F, 0.5F + 1.0F * y);
					allValues2.add(wallNode2.getValues());
					offset += wallNode2.size();
					this.objectCount++;
					break;
				case 49:
					wallNode.reset();
					wallNode.translate(1.0F * x, 0.0F, 0.5F + 1.0F * y);
					allValues2.add(wallNode.getValues());
					offset += wallNode.size();
					break;
				case 50:
					this.objects.add(new TwinCorner(value, 0, x, y, dwallNode.buildModel(), doorNode.buildModel(), doorNode2.buildModel()));
					break;
				case 56:
					this.objects.add(new QuadCorner(value, 0, x, y, 2, dwallNode.buildModel(), onewayNode.buildModel(), onewayNode2.buildModel()));
					break;
				case 57:
					this.objects.add(new QuadCorner(value, 0, x, y, 4, dwallNode.buildModel(), onewayNode.buildModel(), onewayNode2.buildModel()));
					break;
				case 58:
					signNode.reset();
					signNode.translate(1.0F * x, 0.0F, 0.5F + 1.0F * y);
					allValues2.add(signNode.getValues());
					offset += signNode.size();
					break;
				case 59:
					signNode.reset();
					signNode.rotate(180.0F, 0.0F, 1.0F, 0.0F);
					signNode.translate(1.0F * x, 0.0F, 0.5F + 1.0F * y);
					allValues2.add(signNode.getValues());
					offset += signNode.size();
					break;
				case 60:
					switchNode.reset();
					switchNode.translate(1.0F * x, 0.0F, 0.5F + 1.0F * y);
					allValues2.add(switchNode.getValues());
					offset += switchNode.size();
					break;
				case 61:
					switchNode.reset();
					switchNode.rotate(180.0F, 0.0F, 1.0F, 0.0F);
					switchNode.translate(1.0F * x, 0.0F, 0.5F + 1.0F * y);
					allValues2.add(switchNode.getValues());
					offset += switchNode.size();
					break;
				}
			}				
		}
		// Horizontal edges are turned 90° and placed at (x+0.5, 0, y). Signs and switches use 270°
		// and 90° here where vertical edges use 0° and 180°, and interactive objects get direction
		// 1 with side numbers 3 or 1.
		for(int y = 0; y < this.rows + 1; y++) {
			for(int x = 0; x < this.columns; x++) {
				int value = this.horizontalEdges[y][x];
				switch(value) {
				case 1:
					wallNode.reset();
					wallNode.rotate(90.0F, 0.0F, 1.0F, 0.0F);
					wallNode.translate(0.5F + 1.0F * x, 0.0F, 1.0F * y);
					allValues2.add(wallNode.getValues());
					offset += wallNode.size();
					this.objectCount++;
					break;
				case 2:
					this.objects.add(new TwinCorner(value, 1, x, y, dwallNode.buildModel(), doorNode.buildModel(), doorNode2.buildModel()));
					this.objectCount++;
					break;
				case 6:
					this.objects.add(new SingleCorner(value, 1, x, y, 3, switchNode.buildModel(), dwallNode.buildModel(), doorNode.buildModel(), doorNode2.buildModel()));
					this.objectCount++;
					break;
				case 7:
					this.objects.add(new SingleCorner(value, 1, x, y, 1, switchNode.buildModel(), dwallNode.buildModel(), doorNode.buildModel(), doorNode2.buildModel()));
					this.objectCount++;
					break;
				case 8:
					this.objects.add(new QuadCorner(value, 1, x, y, 3, dwallNode.buildModel(), onewayNode.buildModel(), onewayNode2.buildModel()));
					this.objectCount++;
					break;
				case 9:
					this.objects.add(new QuadCorner(value, 1, x, y, 1, dwallNode.buildModel(), onewayNode.buildModel(), onewayNode2.buildModel()));
					this.objectCount++;
					break;
				case 10:
					signNode.reset();
					signNode.rotate(270.0F, 0.0F, 1.0F, 0.0F);
					signNode.translate(0.5F + 1.0F * x, 0.0F, 1.0F * y);
					allValues2.add(signNode.getValues());
					offset += signNode.size();
					this.objectCount++;
					break;
				case 11:
					signNode.reset();
					signNode.rotate(90.0F, 0.0F, 1.0F, 0.0F);
					signNode.translate(0.5F + 1.0F * x, 0.0F, 1.0F * y);
					allValues2.add(signNode.getValues());
					offset += signNode.size();
					this.objectCount++;
					break;
				case 12:
					switchNode.reset();
					switchNode.rotate(270.0F, 0.0F, 1.0F, 0.0F);
					switchNode.translate(0.5F + 1.0F * x, 0.0F, 1.0F * y);
					allValues2.add(switchNode.getValues());
					offset += switchNode.size();
					this.objectCount++;
					break;
				case 13:
					switchNode.reset();
					switchNode.rotate(90.0F, 0.0F, 1.0F, 0.0F);
					switchNode.translate(0.5F + 1.0F * x, 0.0F, 1.0F * y);
					allValues2.add(switchNode.getValues());
					offset += switchNode.size();
					this.objectCount++;
					break;
				case 14:
					openWallNode.reset();
					openWallNode.rotate(90.0F, 0.0F, 1.0F, 0.0F);
					openWallNode.translate(0.5F + 1.0F * x, 0.0F, 1.0F * y);
					allValues2.add(openWallNode.getValues());
					offset += openWallNode.size();
					break;
				case 17:
					this.objects.add(new TwinCorner(value, 1, x, y, openWallNode.buildModel(), grateNode.buildModel(), gradeNode2.buildModel()));
					this.objectCount++;
					break;
				case 33:
					wallNode2.reset();
					wallNode2.rotate(90.0F, 0.0F, 1.0F, 0.0F);
					wallNode2.translate(0.5F + 1.0F * x, 0.0F, 1.0F * y);
					allValues2.add(wallNode2.getValues());
					offset += wallNode2.size();
					this.objectCount++;
					break;
				case 49:
					wallNode.reset();
					wallNode.rotate(90.0F, 0.0F, 1.0F, 0.0F);
					wallNode.translate(0.5F + 1.0F * x, 0.0F, 1.0F * y);
					allValues2.add(wallNode.getValues());
					offset += wallNode.size();
					break;
				case 50:
					this.objects.add(new TwinCorner(value, 1, x, y, dwallNode.buildModel(), doorNode.buildModel(), doorNode2.buildModel()));
					break;
				case 56:
					this.objects.add(new QuadCorner(value, 1, x, y, 3, dwallNode.buildModel(), onewayNode.buildModel(), onewayNode2.buildModel()));
					break;
				case 57:
					this.objects.add(new QuadCorner(value, 1, x, y, 1, dwallNode.buildModel(), onewayNode.buildModel(), onewayNode2.buildModel()));
					break;
				case 58:
					signNode.reset();
					signNode.rotate(270.0F, 0.0F, 1.0F, 0.0F);
					signNode.translate(0.5F + 1.0F * x, 0.0F, 1.0F * y);
					allValues2.add(signNode.getValues());
					offset += signNode.size();
					break;
				case 59:
					signNode.reset();
					signNode.rotate(90.0F, 0.0F, 1.0F, 0.0F);
					signNode.translate(0.5F + 1.0F * x, 0.0F, 1.0F * y);
					allValues2.add(signNode.getValues());
					offset += signNode.size();
					break;
				case 60:
					switchNode.reset();
					switchNode.rotate(270.0F, 0.0F, 1.0F, 0.0F);
					switchNode.translate(0.5F + 1.0F * x, 0.0F, 1.0F * y);
					allValues2.add(switchNode.getValues());
					offset += switchNode.size();
					break;
				case 61:
					switchNode.reset();
					switchNode.rotate(90.0F, 0.0F, 1.0F, 0.0F);
					switchNode.translate(0.5F + 1.0F * x, 0.0F, 1.0F * y);
					allValues2.add(switchNode.getValues());
					offset += switchNode.size();
					break;
				}
			}
		}
		// Floor pieces go to the cell centre. Codes 0 and 48 add a floor and a cell piece, 1 adds
		// a floor switch and a cell piece, and 32 adds only the other floor model; 48 is not
		// counted, and other codes place nothing.
		for(int y = 0; y < this.rows; y++) {
			for(int x = 0; x < this.columns; x++) {
				int connector = this.floorTypes[y][x];
				switch(connector) {
				case 0:
					floorNode.reset();
					floorNode.translate(0.5F + 1.0F * x, 0.0F, 0.5F + 1.0F * y);
					allValues2.add(floorNode.getValues());
					offset += floorNode.size();
					cellNode.reset();
					cellNode.translate(0.5F + 1.0F * x, 0.0F, 0.5F + 1.0F * y);
					allValues2.add(cellNode.getValues());
					offset += cellNode.size();
					this.objectCount++;
					break;
				case 48:
					floorNode.reset();
					floorNode.translate(0.5F + 1.0F * x, 0.0F, 0.5F + 1.0F * y);
					allValues2.add(floorNode.getValues());
					offset += floorNode.size();
					cellNode.reset();
					cellNode.translate(0.5F + 1.0F * x, 0.0F, 0.5F + 1.0F * y);
					allValues2.add(cellNode.getValues());
					offset += cellNode.size();
					break;
				case 1:
					floorSwitchNode.reset();
					floorSwitchNode.translate(0.5F + 1.0F * x, 0.0F, 0.5F + 1.0F * y);
					allValues2.add(floorSwitchNode.getValues());
					offset += floorSwitchNode.size();
					cellNode.reset();
					cellNode.translate(0.5F + 1.0F * x, 0.0F, 0.5F + 1.0F * y);
					allValues2.add(cellNode.getValues());
					offset += cellNode.size();
					this.objectCount++;
					break;
				case 32:
					floorNode2.reset();
					floorNode2.translate(0.5F + 1.0F * x, 0.0F, 0.5F + 1.0F * y);
					allValues2.add(floorNode2.getValues());
					offset += floorNode2.size();
					this.objectCount++;
					break;
				}
			}
		}
		// Poles sit exactly on grid corners, (x, 0, y), with no half-cell offset.
		for(int y = 0; y < this.rows + 1; y++) {
			for(int x = 0; x < this.columns + 1; x++) {
				switch(this.poles[y][x]) {
				case 1:
					poleNode.reset();
					poleNode.translate(1.0F * x, 0.0F, 1.0F * y);
					allValues2.add(poleNode.getValues());
					offset += poleNode.size();
					break;
				case 2:
					poleNode2.reset();
					poleNode2.translate(1.0F * x, 0.0F, 1.0F * y);
					allValues2.add(poleNode2.getValues());
					offset += poleNode2.size();
					break;
				}
			}				
		}
		// Code 65 becomes actor type 3, 70 type 1 and 71 type 2, matching the meshes drawAnimated
		// picks for those types.
		for(int y = 0; y < this.rows; y++) {
			for(int x = 0; x < this.columns; x++) {
				switch(this.tileCodes[y][x]) {
				case 65:
					this.actors.add(new MapObject(3, x, y, 0));
					this.objectCount++;
					break;
				case 70:
					this.actors.add(new MapObject(1, x, y, 0));
					this.objectCount++;
					break;
				case 71:
					this.actors.add(new MapObject(2, x, y, 0));
					this.objectCount++;
					break;
				}
			}
		}
		// Eight floats are reserved per unit counted by size(), so an offset of 6 gives 48 floats.
		// The copy loop fills it straight from the gathered arrays.
		float[] listAll = new float[offset << 3];
		
		Iterator iter = allValues2.iterator();
		while(iter.hasNext()) {
			float[] curr = (float[])iter.next();
			for(int i = 0, size = curr.length; i < size; i++) {
				listAll[total] = curr[i];
				total++;
			}
		}
		// offset is passed as the element count, and the whole float array is then loaded and
		// built in that order.
		this.boardMesh = new Point3(offset, false, true, true);
		this.boardMesh.setVertices(listAll, 0, listAll.length);
		this.boardMesh.build();
	}
	
	/**
	 * Returns false when the cell has no key. Otherwise it returns the stored flag: true after
	 * load for code-49 cells, and false after resetFlag for that cell.
	 */
	public final boolean isMarked(int col, int row) {
		boolean result = false;
		this.keyBuffer.setLength(0);
		this.keyBuffer.append(col+"_"+row);
		if(this.cellFlags.containsKey(this.keyBuffer.toString())) {
			result = (boolean)((Boolean)this.cellFlags.get(this.keyBuffer.toString())).booleanValue();
		}
		return result;
	}
	/**
	 * Writes stageId, the four fog colour values, the two fog range values, columns, rows and then
	 * the seven layers, in the order load reads them. Every value is one int of 4 bytes in
	 * ByteBuffer's default big-endian order. Fog values are multiplied by 100 and cast, which
	 * truncates toward zero.
	 */
	public final byte[] toBytes() {
		List params = new ArrayList();
		params.add(this.stageId);
		for(int i = 0, size = this.fogColor.length; i < size; i++) {
			params.add((int)(this.fogColor[i] * 100.0F));
		}
		for(int i = 0, size = this.fogRange.length; i < size; i++) {
			params.add((int)(this.fogRange[i] * 100.0F));
		}
		params.add(this.columns);
		params.add(this.rows);
		// Despite their names, cols holds the row count, height the column count, and width and
		// rows the counts plus one. The loops use them as rows × (columns+1) for vertical edges
		// and (rows+1) × columns for horizontal edges.
		int width = this.columns + 1;
		int cols = this.rows;
		int height = this.columns;
		int rows = this.rows + 1;
		for(int y = 0; y < cols; y++) {
			for(int x = 0; x < width; x++) {
				params.add(this.verticalEdges[y][x]);
			}
		}
		for(int y = 0; y < rows; y++) {
			for(int x = 0; x < height; x++) {
				params.add(this.horizontalEdges[y][x]);
			}
		}
		for(int y = 0; y < this.rows; y++) {
			for(int x = 0; x < this.columns; x++) {
				params.add(this.floorTypes[y][x]);
			}
		}
		for(int y = 0; y < this.rows; y++) {
			for(int x = 0; x < this.columns; x++) {
				params.add(this.floorFlags[y][x]);
			}
		}
		for(int y = 0; y < this.rows; y++) {
			for(int x = 0; x < this.columns; x++) {
				params.add(this.tileCodes[y][x]);
			}
		}
		for(int y = 0; y < rows; y++) {
			for(int x = 0; x < width; x++) {
				params.add(this.poles[y][x]);
			}
		}
		for(int y = 0; y < this.rows; y++) {
			for(int x = 0; x < this.columns; x++) {
				params.add(this.decorations[y][x]);
			}
		}
		int size = params.size();
		// 4 bytes per int, so 30 values take 120 bytes. flip sets the limit to the bytes written,
		// and get then copies them out.
		ByteBuffer buff = ByteBuffer.allocate(size << 2);
		for(int i = 0; i < size; i++) {
			buff.putInt(((Integer)params.get(i)).intValue());
		}
		((Buffer)buff).flip();
		byte[] bytes = new byte[size << 2];
		buff.get(bytes);
		return bytes;
	}
	
	/**
	 * When randomInt returns a value of at most 50, every existing key, including cells earlier
	 * set false, is set back to true. The given cell is then set false, and a key is added if it
	 * had none.
	 */
	public final void resetFlag(int col, int row) {
		// occasionally mark every known cell again
		if(GlContext.randomInt(1, 1000) <= 50) {
			Iterator iter = this.cellFlags.keySet().iterator();
			while(iter.hasNext()) {
				this.cellFlags.put(iter.next(), true);
			}
		}
		this.keyBuffer.setLength(0);
		this.keyBuffer.append(col+"_"+row);
		this.cellFlags.put(this.keyBuffer.toString(), false);
	}
	
	/**
	 * layer is a cell side number, as in getEdge: 1 looks for a horizontal object at (col,row), 2
	 * a vertical one at (col+1,row), 3 a horizontal one at (col,row+1) and 4 a vertical one at
	 * (col,row). Side 3 from cell (2,4) looks at (2,5). The first match is selected and its
	 * advance(layer) result returned; with no match the result is false and the selection stays
	 * cleared.
	 */
	public final boolean selectObject(int layer, int col, int row) {
		boolean result = false;
		this.selectedObject = null;
		int direction = -1;
		switch(layer) {
		case 1:
			direction = 1;
			break;
		case 2:
			direction = 0;
			col++;
			break;
		case 3:
			direction = 1;
			row++;
			break;
		case 4:
			direction = 0;
			break;
		// Direction stays -1, so a match at (0,0) depends only on how isAt treats -1.
		default:
			row = 0;
			col = 0;
			break;
		}
		Iterator iter = this.objects.iterator();
		while(iter.hasNext()) {
			Route route = (Route)iter.next();
			if(route.isAt(direction, col, row)) {
				this.selectedObject = route;
				break;
			}
		}
		if(this.selectedObject != null) {
			result = this.selectedObject.advance(layer);
		}
		return result;
	}
	public final int[] getSize() {
		return new int[]{this.columns, this.rows};
	}
	public final int getObjectCount() {
		return this.objectCount;
	}
	public final int getTileCode(int col, int row) {
		return this.tileCodes[row][col];
	}
	/**
	 * Unlike selectObject, the coordinates are used unchanged: layer 0 searches vertical edges and
	 * any other value searches horizontal ones. The result is true only when the first match is a
	 * SingleCorner and its tryActivate returns true. selectedObject keeps the matched route even
	 * when the result is false.
	 */
	public final boolean isPassable(int layer, int col, int row) {
		boolean result = true;
		this.selectedObject = null;
		int direction = 0;
		if(layer == 0) {
			direction = 0;
		} else {
			direction = 1;
		}
		Iterator iter = this.objects.iterator();
		while(iter.hasNext()) {
			Route route = (Route)iter.next();
			if(route.isAt(direction, col, row)) {
				this.selectedObject = route;
				break;
			}
		}
		// The null and instanceof checks come first, so the cast only runs on a SingleCorner.
		if((this.selectedObject == null)
				|| !(this.selectedObject instanceof SingleCorner)
				|| !((SingleCorner)this.selectedObject).tryActivate()) {
			result = false;
		}
		return result;
	}
	public final int getDecoration(int col, int row) {
		return this.decorations[row][col];
	}
	
	/**
	 * Does nothing when no route is selected, so repeated calls are harmless.
	 */
	public final void deselect() {
		if(this.selectedObject != null) {
			this.selectedObject.turnTo(0, -1);
			this.selectedObject = null;
		}
	}
	/**
	 * Returns vertical edges col and col+1, horizontal edges row and row+1, then this cell's floor
	 * type, floor flag and tile code, in that order. An index outside the grid throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public final int[] getCellEdges(int col, int row) {
		return new int[]{
				this.verticalEdges[row][col], 
				this.verticalEdges[row][col + 1], 
				this.horizontalEdges[row][col], 
				this.horizontalEdges[row + 1][col], 
				this.floorTypes[row][col], 
				this.floorFlags[row][col], 
				this.tileCodes[row][col]
		};
	}
}
