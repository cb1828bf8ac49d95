/*
 * Builds two corner meshes for one grid cell from three shared piece transforms, then draws
 * whichever mesh the last successful turn selected. The constructor uses the variant to choose two
 * layouts. For each layout it places copies of the pieces through transformCorners, merges them
 * with buildMesh and builds the result. advance and turnTo both accept only one incoming direction
 * per variant. turnTo stores its choice in part, which finish reads.
 */
package jp.melnozo.amber_project_1.corner;

import jp.melnozo.camera.Route;
import jp.melnozo.camera.Transform;
import jp.melnozo.graphics.Point3;

public final class QuadCorner extends Route
{
	/**
	 * variant keeps the constructor's flags value for advance and turnTo. part is written only by
	 * a successful turnTo and starts at 0, so finish draws meshOne before any turn.
	 */
	private int variant, part;
	/**
	 * Both meshes stay null when the variant is outside 1 to 4, which is why reset checks for
	 * null.
	 */
	private Point3 meshOne, meshTwo;

	public QuadCorner(int x, int y, int z, int map, int flags, Transform tl, Transform c, Transform br)
	{
		super(x, y, z, map);
		this.variant = flags;
		// Variant n uses layout n-1 for meshOne and n+9 for meshTwo; for example, variant 3 uses
		// layouts 2 and 12.
		switch (this.variant)
		{
		case 1:
		{
			Transform[] xformed = transformCorners(0, tl, c, br);
			meshOne = buildMesh(xformed[0], xformed[1], xformed[2]); meshOne.build();
			xformed = transformCorners(10, tl, c, br);
			meshTwo = buildMesh(xformed[0], xformed[1], xformed[2]); meshTwo.build();
			break;
		}
		case 2:
		{
			Transform[] xformed = transformCorners(1, tl, c, br);
			meshOne = buildMesh(xformed[0], xformed[1], xformed[2]); meshOne.build();
			xformed = transformCorners(11, tl, c, br);
			meshTwo = buildMesh(xformed[0], xformed[1], xformed[2]); meshTwo.build();
			break;
		}
		case 3:
		{
			Transform[] xformed = transformCorners(2, tl, c, br);
			meshOne = buildMesh(xformed[0], xformed[1], xformed[2]); meshOne.build();
			xformed = transformCorners(12, tl, c, br);
			meshTwo = buildMesh(xformed[0], xformed[1], xformed[2]); meshTwo.build();
			break;
		}
		case 4:
		{
			Transform[] xformed = transformCorners(3, tl, c, br);
			meshOne = buildMesh(xformed[0], xformed[1], xformed[2]); meshOne.build();
			xformed = transformCorners(13, tl, c, br);
			meshTwo = buildMesh(xformed[0], xformed[1], xformed[2]); meshTwo.build();
			break;
		}
		}
	}

	// Concatenates the vertex data of the three pieces into one mesh
	private static Point3 buildMesh(Transform tl, Transform c, Transform br)
	{
		// The buffer holds eight floats per vertex: pieces of 4, 4 and 6 vertices give 14 vertices
		// and 14 << 3 = 112 floats.
		int vertexCount = tl.size() + c.size() + br.size();
		float[][] vectorStacks = new float[][]{tl.getValues(), c.getValues(), br.getValues()};
		float[] vectors = new float[vertexCount << 3];
		int j = 0;
		// j keeps counting across the three arrays, so c's values follow straight after tl's and
		// br's after c's.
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
		// The rotations and translations act on the results of copy(), not on the parameters, so
		// the constructor can pass the same three inputs for every layout.
		tl = tl.copy(); c = c.copy(); br = br.copy();
		switch (flags)
		{
		case 0:
			tl.rotate(90.0f, 0.0f, 1.0f, 0.0f);
			c.rotate(90.0f, 0.0f, 1.0f, 0.0f);
			br.rotate(90.0f, 0.0f, 1.0f, 0.0f);
			// gridY sets the x offset and gridZ the z offset. With gridY 2 and gridZ 3, tl lands
			// at (2.5, 0, 3), c at (2.8, 0, 3.001) and br at (2.2, 0, 3.001).
			tl.translate(0.5f + gridY * 1.0f, 0.0f, gridZ * 1.0f);
			c.translate(0.8f + gridY * 1.0f, 0.0f, gridZ * 1.0f + 0.001f);
			br.translate(0.2f + gridY * 1.0f, 0.0f, gridZ * 1.0f + 0.001f);
			break;
		case 1:
			// Layout 1 leaves the pieces unrotated and spreads them along z at 0.5, 0.8 and 0.2
			// past gridZ, with c and br moved 0.001 back in x.
			tl.translate(gridY * 1.0f, 0.0f, 0.5f + gridZ * 1.0f);
			c.translate(gridY * 1.0f + -0.001f, 0.0f, 0.8f + gridZ * 1.0f);
			br.translate(gridY * 1.0f + -0.001f, 0.0f, gridZ * 1.0f + 0.2f);
			break;
		case 2:
			tl.rotate(90.0f, 0.0f, 1.0f, 0.0f);
			c.rotate(-90.0f, 0.0f, 1.0f, 0.0f);
			br.rotate(270.0f, 0.0f, 1.0f, 0.0f);
			tl.translate(0.5f + gridY * 1.0f, 0.0f, gridZ * 1.0f);
			c.translate(gridY * 1.0f + 0.2f, 0.0f, gridZ * 1.0f + -0.001f);
			br.translate(0.8f + gridY * 1.0f, 0.0f, gridZ * 1.0f + -0.001f);
			break;
		case 3:
			tl.rotate(180.0f, 0.0f, 1.0f, 0.0f);
			c.rotate(-180.0f, 0.0f, 1.0f, 0.0f);
			br.rotate(180.0f, 0.0f, 1.0f, 0.0f);
			tl.translate(gridY * 1.0f, 0.0f, 0.5f + gridZ * 1.0f);
			c.translate(gridY * 1.0f + 0.001f, 0.0f, gridZ * 1.0f + 0.2f);
			br.translate(gridY * 1.0f + 0.001f, 0.0f, 0.8f + gridZ * 1.0f);
			break;
		// Layouts 10 to 13 reuse the translations of layouts 0 to 3 (10 matches 0, 11 matches 1,
		// and so on) and change only the rotation angles.
		case 10:
			tl.rotate(90.0f, 0.0f, 1.0f, 0.0f);
			c.rotate(130.0f, 0.0f, 1.0f, 0.0f);
			br.rotate(50.0f, 0.0f, 1.0f, 0.0f);
			tl.translate(0.5f + gridY * 1.0f, 0.0f, gridZ * 1.0f);
			c.translate(0.8f + gridY * 1.0f, 0.0f, gridZ * 1.0f + 0.001f);
			br.translate(0.2f + gridY * 1.0f, 0.0f, gridZ * 1.0f + 0.001f);
			break;
		case 11:
			c.rotate(40.0f, 0.0f, 1.0f, 0.0f);
			br.rotate(-40.0f, 0.0f, 1.0f, 0.0f);
			tl.translate(gridY * 1.0f, 0.0f, 0.5f + gridZ * 1.0f);
			c.translate(gridY * 1.0f + -0.001f, 0.0f, 0.8f + gridZ * 1.0f);
			br.translate(gridY * 1.0f + -0.001f, 0.0f, gridZ * 1.0f + 0.2f);
			break;
		case 12:
			tl.rotate(90.0f, 0.0f, 1.0f, 0.0f);
			c.rotate(-50.0f, 0.0f, 1.0f, 0.0f);
			br.rotate(230.0f, 0.0f, 1.0f, 0.0f);
			tl.translate(0.5f + gridY * 1.0f, 0.0f, gridZ * 1.0f);
			c.translate(gridY * 1.0f + 0.2f, 0.0f, gridZ * 1.0f + -0.001f);
			br.translate(0.8f + gridY * 1.0f, 0.0f, gridZ * 1.0f + -0.001f);
			break;
		case 13:
			tl.rotate(180.0f, 0.0f, 1.0f, 0.0f);
			c.rotate(-140.0f, 0.0f, 1.0f, 0.0f);
			br.rotate(140.0f, 0.0f, 1.0f, 0.0f);
			tl.translate(gridY * 1.0f, 0.0f, 0.5f + gridZ * 1.0f);
			c.translate(gridY * 1.0f + 0.001f, 0.0f, gridZ * 1.0f + 0.2f);
			br.translate(gridY * 1.0f + 0.001f, 0.0f, 0.8f + gridZ * 1.0f);
			break;
		}
		// Any other flags value skips every case, so the pieces come back as unplaced copies.
		return new Transform[]{tl, c, br};
	}

	@Override
	public final void reset()
	{
		if (meshOne != null) { meshOne.release(); }
		if (meshTwo != null) { meshTwo.release(); }
	}

	@Override
	public final boolean advance(int dir)
	{
		// Each variant accepts one direction, two steps on around the 1 to 4 cycle: 1 takes 3, 2
		// takes 4, 3 takes 1 and 4 takes 2.
		switch (variant)
		{
		case 1: return dir == 3;
		case 2: return dir == 4;
		case 3: return dir == 1;
		case 4: return dir == 2;
		}
		return false;
	}

	@Override
	public final boolean turnTo(int dir, int src)
	{
		// dir 0 always succeeds and selects meshOne. dir 1 succeeds only when src is the direction
		// advance accepts for this variant, and then selects meshTwo. A refused turn leaves part
		// unchanged.
		switch (dir)
		{
		case 0: part = 0; return true;
		case 1:
			switch (variant)
			{
			case 1: if (src == 3) { part = 1; return true; } else return false;
			case 2: if (src == 4) { part = 1; return true; } else return false;
			case 3: if (src == 1) { part = 1; return true; } else return false;
			case 4: if (src == 2) { part = 1; return true; } else return false;
			}
			return false;
		}
		return false;
	}

	@Override
	public final void finish()
	{
		// The drawn mesh changes only through turnTo, so a turn has to come before finish for
		// meshTwo to appear.
		switch (part)
		{
		case 0: meshOne.draw(); break;
		case 1: meshTwo.draw(); break;
		}
	}
}
