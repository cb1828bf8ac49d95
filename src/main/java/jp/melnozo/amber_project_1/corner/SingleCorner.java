/*
 * Holds a base mesh and three corner meshes for one grid cell, and switches from the base to the
 * corner meshes once tryActivate has been called. The constructor builds the corner meshes from
 * layouts that depend on the inherited gridX. It then places a copy of base according to facing.
 * Until activation, finish draws only the base mesh, and advance and turnTo refuse every
 * direction. After activation, turnTo selects one of the three meshes through part, and finish
 * draws it.
 */
package jp.melnozo.amber_project_1.corner;

import jp.melnozo.camera.Route;
import jp.melnozo.camera.Transform;
import jp.melnozo.graphics.Point3;

public final class SingleCorner extends Route
{
	/**
	 * activated starts false and is set only by tryActivate; nothing here clears it again.
	 */
	private boolean activated;
	/**
	 * part holds 0, 1 or 2 and indexes meshOne, meshTwo or meshThree in finish. It changes only on
	 * a successful turnTo.
	 */
	private int part;
	private Point3 baseMesh, meshOne, meshTwo, meshThree;

	public SingleCorner(int x, int y, int z, int map, int facing, Transform base, Transform tl, Transform c, Transform br)
	{
		super(x, y, z, map);
		// gridX 0 uses layouts 0, 2 and 4, which stay along z; gridX 1 uses layouts 0, 1 and 3,
		// which are turned 90 degrees and run along x. Any other gridX leaves all three meshes
		// null.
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

		// Base transformation
		Transform xform = base.copy();
		// Facing 1 and 3 rotate the base by 90 and 270 degrees and shift it 0.5 in x. Facing 2
		// leaves it unrotated and shifts it 0.5 in z, and facing 4 rotates it 180 degrees with the
		// same z shift. Any other facing keeps the copy unplaced.
		switch (facing)
		{
		case 1:
			xform.rotate(90.0f, 0.0f, 1.0f, 0.0f);
			xform.translate(0.5f + gridY * 1.0f, 0.0f, gridZ * 1.0f);
			break;
		case 2:
			xform.translate(gridY * 1.0f, 0.0f, 0.5f + gridZ * 1.0f);
			break;
		case 3:
			xform.rotate(270.0f, 0.0f, 1.0f, 0.0f);
			xform.translate(0.5f + gridY * 1.0f, 0.0f, gridZ * 1.0f);
			break;
		case 4:
			xform.rotate(180.0f, 0.0f, 1.0f, 0.0f);
			xform.translate(gridY * 1.0f, 0.0f, 0.5f + gridZ * 1.0f);
			break;
		}
		// Unlike the corner meshes, the base mesh comes from getVector directly, without buildMesh
		// or build.
		baseMesh = xform.getVector();
	}

	// Concatenates the vertex data of the three pieces into one mesh
	private static Point3 buildMesh(Transform tl, Transform c, Transform br)
	{
		int vertexCount = tl.size() + c.size() + br.size();
		float[][] vectorStacks = new float[][]{tl.getValues(), c.getValues(), br.getValues()};
		// The buffer holds eight floats per vertex, for example 3 + 3 + 6 = 12 vertices give 96
		// floats. j runs on across the three value arrays, so they end up back to back.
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
		// Working on the results of copy() lets the constructor pass the same tl, c and br for
		// each of the three layouts.
		tl = tl.copy(); c = c.copy(); br = br.copy();
		switch (flags)
		{
		case 0:
			// Layout 0 depends on gridX. For 0 the pieces stay unrotated along z; with gridY 2 and
			// gridZ 3 they land at z 3.5, 3.8 and 3.2, all at x 2. For other gridX they are turned
			// 90 degrees and spread along x instead.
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
			// Layouts 1 and 3 swap the rotations of c and br (130/50 against 50/130), and layouts
			// 2 and 4 do the same with 40/-40 against -40/40. The positions stay the same in each
			// pair.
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
		// Each mesh is checked for null because an unmatched gridX leaves the corner meshes
		// unassigned.
		if (baseMesh != null) { baseMesh.release(); }
		if (meshOne != null) { meshOne.release(); }
		if (meshTwo != null) { meshTwo.release(); }
		if (meshThree != null) { meshThree.release(); }
	}

	@Override
	public final boolean advance(int dir)
	{
		boolean result = false;
		
		// Before activation every direction is refused. Afterwards, gridX 0 accepts 2 and 4 and
		// gridX 1 accepts 1 and 3, the same directions turnTo treats as sources.
		if (activated)
		{
			switch (gridX)
			{
			case 0:
			{
				switch (dir)
				{
				case 2:
				case 4: result = true; break;
				}
				break;
			}
			case 1:
			{
				switch (dir)
				{
				case 1:
				case 3: result = true; break;
				}
				break;
			}
			}
		}
		return result;
	}

	@Override
	public final boolean turnTo(int dir, int src)
	{
		boolean result = false;
		
		if (activated)
		{
		// dir 0 selects meshOne. For dir 1, the source picks the mesh: with gridX 0, src 4 gives
		// meshTwo and src 2 gives meshThree; with gridX 1, src 3 gives meshTwo and src 1 gives
		// meshThree. Any other combination returns false and keeps part.
		switch (dir)
		{
		case 0: part = 0; result = true; break;
		case 1:
		{
			switch (gridX)
			{
			case 0:
			{
				switch (src)
				{
				case 2: part = 2; result = true; break;
				case 4: part = 1; result = true; break;
				}
				break;
			}
			case 1:
			{
				switch (src)
				{
				case 1: part = 2; result = true; break;
				case 3: part = 1; result = true; break;
				}
				break;
			}
			}
			break;
		}
		}
		}
		
		return result;
	}

	@Override
	public final void finish()
	{
		// The base mesh appears only while inactive; after activation, part chooses among the
		// three corner meshes.
		if (!activated)
		{
			baseMesh.draw();
		}
		else
		{
			switch (part)
			{
			case 0: meshOne.draw(); break;
			case 1: meshTwo.draw(); break;
			case 2: meshThree.draw(); break;
			}
		}
	}

	public final boolean tryActivate()
	{
		// Only the first call returns true; later calls return false and change nothing.
		boolean result = false;
		
		if (!activated)
		{
			activated = true;
			result = true;
		}
		
		return result;
	}
}
