package com.melvezo.darkmaze.game.physics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.melvezo.darkmaze.game.AABB;
import com.melvezo.darkmaze.game.DynamicObject;
import com.melvezo.darkmaze.game.PolygonalObject;
import com.melvezo.darkmaze.game.World;
import com.melvezo.darkmaze.math.Vec2;

import org.junit.Test;

/**
 * The sweeps and masses that the ball's rolling rests on.
 */
public class CollisionTest
{
	static final float Precision = 1e-3f;

	/**
	 * A wall block from (0,0) to (100,100), its points counter-clockwise as level files give them.
	 */
	World WorldWithAWall()
	{
		World world = new World();
		PolygonalObject wall = new PolygonalObject(1, new Vec2[] { new Vec2(0, 0), new Vec2(100, 0), new Vec2(100, 100), new Vec2(0, 100) },
				PolygonalObject.PolygonalObjectTypes.Wall, 1, 2, new Vec2(0, 0), 1);
		wall.Bake();
		world.Walls.add(wall);
		return world;
	}

	@Test
	public void AMovedBoxHasTheBoundsOfItsNewPose()
	{
		// a prop builds its box at the origin, then moves it to its place
		BoxShape box = new BoxShape(new Vec2(0, 0), 20, 5, 0);
		box.Position = new Vec2(300, 50);
		box.CircleSweep(new Vec2(0, 200), new Vec2(1, 0), 5);

		AABB bounds = box.GetRenderAABB();
		assertEquals(280f, bounds.left, Precision);
		assertEquals(320f, bounds.right, Precision);
		assertEquals(45f, bounds.top, Precision);
		assertEquals(55f, bounds.bottom, Precision);
	}

	@Test
	public void ACircleEndingWithinItsRadiusOfAnEdgeTouchesItWhereItsSurfaceMeetsTheEdge()
	{
		// 20 from the box's top line it moves 17 toward it: it touches after 15
		BoxShape box = new BoxShape(new Vec2(0, 0), 10, 10, 0);
		assertTrue(box.CircleSweep(new Vec2(0, 30), new Vec2(0, -17), 5));
		assertEquals(15f / 17f, box.CollisionInfo.TOI, Precision);
		assertEquals(15f, box.CollisionInfo.CollisionPoint.y, Precision);

		CapsuleShape capsule = new CapsuleShape(new Vec2(0, 0), 20, 5, 0);
		assertTrue(capsule.CircleSweep(new Vec2(0, 30), new Vec2(0, -25), 5));
		assertEquals(0.8f, capsule.CollisionInfo.TOI, Precision);

		World world = WorldWithAWall();
		assertTrue(CircleSweep.CheckCollision(world, new Vec2(50, 130), new Vec2(0, -25), 10, false));
		assertEquals(0.8f, CircleSweep.CollisionInfo.TOI, Precision);
		assertEquals(110f, CircleSweep.CollisionInfo.CollisionPoint.y, Precision);
	}

	@Test
	public void AnOverlappingCircleIsPushedOutAwayFromTheObstacle()
	{
		// centre inside the box, right of its middle: out through the right side
		BoxShape box = new BoxShape(new Vec2(0, 0), 10, 10, 0);
		assertTrue(box.CircleSweep(new Vec2(6, 0), new Vec2(0.5f, 0), 2));
		assertTrue(box.CollisionInfo.IsPenetration);
		assertEquals(13f, box.CollisionInfo.CollisionPoint.x, Precision);

		// 5 into the wall's top edge: a penetration, with the contact on the circle's surface
		World world = WorldWithAWall();
		assertTrue(CircleSweep.CheckCollision(world, new Vec2(50, 105), new Vec2(0, -1), 10, false));
		assertTrue(CircleSweep.CollisionInfo.IsPenetration);
		assertEquals(111f, CircleSweep.CollisionInfo.CollisionPoint.y, Precision);
		assertEquals(101f, CircleSweep.CollisionInfo.ContactPoint.y, Precision);

		// a circle at rest finds no time of impact
		assertFalse(CircleSweep.CheckCollision(world, new Vec2(50, 105), new Vec2(0, 0), 10, false));
	}

	@Test
	public void HittingABallTouchesItOnTheMoversSurface()
	{
		World world = WorldWithAWall();
		world.DynamicObjects.add(new DynamicObject(2, DynamicObject.DynamicObjectTypes.Normal, 10, new Vec2(200, 50), 0, false));

		assertTrue(CircleSweep.CheckCollision(world, new Vec2(150, 50), new Vec2(40, 0), 5, true));
		assertEquals(ContactInfo.ObjectTypes.Dynamic, CircleSweep.CollisionInfo.ObjectType);
		assertEquals(185f, CircleSweep.CollisionInfo.CollisionPoint.x, 0.02f);
		assertEquals(190f, CircleSweep.CollisionInfo.ContactPoint.x, 0.02f);
	}

	@Test
	public void MomentsOfInertiaAreThoseOfARectangleAndARod()
	{
		// sides 40 and 10: m (40² + 10²) / 12
		assertEquals(3f * 1700f / 12f, new BoxShape(new Vec2(0, 0), 20, 5, 0).GetMomentOfInertia(3), Precision);
		// length 40: m 40² / 12
		assertEquals(3f * 1600f / 12f, new CapsuleShape(new Vec2(0, 0), 20, 5, 0).GetMomentOfInertia(3), Precision);
	}
}
