/*
 * Builds three corner meshes for one grid cell and draws whichever one the last successful turn
 * picked. The choice of layouts depends on the inherited gridX. The constructor places copies of
 * tl, c and br for three layouts through transformCorners, then merges and builds each set through
 * buildMesh. advance accepts two directions set by gridX. turnTo maps the same directions, used as
 * sources, to meshTwo or meshThree, and dir 0 maps to meshOne. finish draws the mesh recorded in
 * part.
 */
package jp.melnozo.amber_project_1.corner;

import jp.melnozo.camera.Route;
import jp.melnozo.camera.Transform;
import jp.melnozo.graphics.Point3;

public final class TwinCorner extends Route
{
	/**
	 * part starts at 0, so finish draws meshOne until a successful turnTo changes it.
	 */
	private int part;
	/**
	 * All three meshes stay null when gridX is neither 0 nor 1; reset checks for this.
	 */
	private Point3 meshOne, meshTwo, meshThree;

	public TwinCorner(int x, int y, int z, int map, Transform tl, Transform c, Transform br)
	{
		super(x, y, z, map);
		// gridX 0 builds layouts 0, 2 and 4, placed along z; gridX 1 builds layouts 0, 1 and 3,
		// rotated 90 degrees and placed along x.
		switch (gridX)
		{
		case 0:
		{
			Transform[] xformed = transformCorners(0, tl, c, br);
			meshOne = buildMesh(xformed[0], xformed[1], xformed[2]); meshOne.build();
			xformed = transformCorners(2, tl, c, br);
			meshTwo = buildMesh(xformed[0], xformed[1], xformed[2]); meshTwo.build();
			xformed = transformCorners(4, tl, c, br);
			meshThree = buildMesh(xformed[0], xformed[1], xformed[2]); meshThree.build();
			break;
		}
		case 1:
		{
			Transform[] xformed = transformCorners(0, tl, c, br);
			meshOne = buildMesh(xformed[0], xformed[1], xformed[2]); meshOne.build();
			xformed = transformCorners(1, tl, c, br);
			meshTwo = buildMesh(xformed[0], xformed[1], xformed[2]); meshTwo.build();
			xformed = transformCorners(3, tl, c, br);
			meshThree = buildMesh(xformed[0], xformed[1], xformed[2]); meshThree.build();
			break;
		}
		}
	}

	// Concatenates the vertex data of the three pieces into one mesh
	private static Point3 buildMesh(Transform tl, Transform c, Transform br)
	{
		int vertexCount = tl.size() + c.size() + br.size();
		float[][] vectorStacks = new float[][]{tl.getValues(), c.getValues(), br.getValues()};
		// The buffer holds eight floats per vertex; for example, 4 + 4 + 6 = 14 vertices give 112
		// floats. j runs on across the three arrays, so they are stored back to back in tl, c, br
		// order.
		float[] vectors = new float[vertexCount << 3];
		int j = 0;
		for (int i = 0; i < 3; ++i)
		{
			int vSize = vectorStacks[i].length;
			for (int k = 0; k < vSize; ++k, ++j)
			{
				vectors[j] = vectorStacks[i][k];
			}
		}

		Point3 result = new Point3(vertexCount, false, true, true);
		result.setVertices(vectors, 0, vectors.length);

		return result;
	}

	// Copies the three pieces and places them in this cell for the given layout
	private Transform[] transformCorners(int flags, Transform tl, Transform c, Transform br)
	{
		// Transforming what copy() returns lets the same three inputs be reused for each layout.
		tl = tl.copy(); c = c.copy(); br = br.copy();
		switch (flags)
		{
		case 0:
			// Layout 0 depends on gridX. With gridY 2 and gridZ 3, gridX 0 puts tl, c and br at z
			// 3.5, 3.8 and 3.2 with x 2, while other values rotate them 90 degrees and use x 2.5,
			// 2.8 and 2.2 with z 3.
			if (gridX == 0)
			{
				tl.translate(gridY * 1.0f, 0.0f, gridZ * 1.0f + 0.5f);
				c.translate(gridY * 1.0f, 0.0f, gridZ * 1.0f + 0.8f);
				br.translate(gridY * 1.0f, 0.0f, gridZ * 1.0f + 0.2f);
				break;
			}
			tl.rotate(90.0f, 0.0f, 1.0f, 0.0f);
			c.rotate(90.0f, 0.0f, 1.0f, 0.0f);
			br.rotate(90.0f, 0.0f, 1.0f, 0.0f);
			tl.translate(gridY * 1.0f + 0.5f, 0.0f, gridZ * 1.0f);
			c.translate(gridY * 1.0f + 0.8f, 0.0f, gridZ * 1.0f);
			br.translate(gridY * 1.0f + 0.2f, 0.0f, gridZ * 1.0f);
			break;
		case 1:
			// Layouts 1 and 3 differ only in swapping the c and br angles (130/50 against 50/130),
			// as layouts 2 and 4 do with 40/-40.
			tl.rotate(90.0f, 0.0f, 1.0f, 0.0f);
			c.rotate(130.0f, 0.0f, 1.0f, 0.0f);
			br.rotate(50.0f, 0.0f, 1.0f, 0.0f);
			tl.translate(gridY * 1.0f + 0.5f, 0.0f, gridZ * 1.0f);
			c.translate(gridY * 1.0f + 0.8f, 0.0f, gridZ * 1.0f);
			br.translate(gridY * 1.0f + 0.2f, 0.0f, gridZ * 1.0f);
			break;
		case 2:
			c.rotate(40.0f, 0.0f, 1.0f, 0.0f);
			br.rotate(-40.0f, 0.0f, 1.0f, 0.0f);
			tl.translate(gridY * 1.0f, 0.0f, gridZ * 1.0f + 0.5f);
			c.translate(gridY * 1.0f, 0.0f, gridZ * 1.0f + 0.8f);
			br.translate(gridY * 1.0f, 0.0f, gridZ * 1.0f + 0.2f);
			break;
		case 3:
			tl.rotate(90.0f, 0.0f, 1.0f, 0.0f);
			c.rotate(50.0f, 0.0f, 1.0f, 0.0f);
			br.rotate(130.0f, 0.0f, 1.0f, 0.0f);
			tl.translate(gridY * 1.0f + 0.5f, 0.0f, gridZ * 1.0f);
			c.translate(gridY * 1.0f + 0.8f, 0.0f, gridZ * 1.0f);
			br.translate(gridY * 1.0f + 0.2f, 0.0f, gridZ * 1.0f);
			break;
		case 4:
			c.rotate(-40.0f, 0.0f, 1.0f, 0.0f);
			br.rotate(40.0f, 0.0f, 1.0f, 0.0f);
			tl.translate(gridY * 1.0f, 0.0f, gridZ * 1.0f + 0.5f);
			c.translate(gridY * 1.0f, 0.0f, gridZ * 1.0f + 0.8f);
			br.translate(gridY * 1.0f, 0.0f, gridZ * 1.0f + 0.2f);
			break;
		}
		return new Transform[]{tl, c, br};
	}

	@Override
	public final void reset()
	{
		if (meshOne != null) { meshOne.release(); }
		if (meshTwo != null) { meshTwo.release(); }
		if (meshThree != null) { meshThree.release(); }
	}

	@Override
	public final boolean advance(int dir)
	{
		// gridX 0 accepts directions 2 and 4 and gridX 1 accepts 1 and 3; any other gridX refuses
		// all.
		switch (gridX)
		{
		case 0:
		{
			switch (dir)
			{
			case 2:
			case 4: return true;
			default: return false;
			}
		}
		case 1:
		{
			switch (dir)
			{
			case 1:
			case 3: return true;
			default: return false;
			}
		}
		}
		return false;
	}

	@Override
	public final boolean turnTo(int dir, int src)
	{
		// dir 0 always selects meshOne. For dir 1, gridX 0 maps src 4 to meshTwo and src 2 to
		// meshThree, and gridX 1 maps src 3 to meshTwo and src 1 to meshThree. A refused turn
		// leaves part unchanged.
		switch (dir)
		{
		case 0: part = 0; return true;
		case 1:
		{
			switch (gridX)
			{
			case 0:
			{
				switch (src)
				{
				case 2: part = 2; return true;
				case 4: part = 1; return true;
				default: return false;
				}
			}
			case 1:
			{
				switch (src)
				{
				case 1: part = 2; return true;
				case 3: part = 1; return true;
				default: return false;
				}
			}
			}
			return false;
		}
		}
		return false;
	}

	@Override
	public final void finish()
	{
		// Only the mesh chosen by the latest successful turnTo is drawn.
		switch (part)
		{
		case 0: meshOne.draw(); break;
		case 1: meshTwo.draw(); break;
		case 2: meshThree.draw(); break;
		}
	}
}
