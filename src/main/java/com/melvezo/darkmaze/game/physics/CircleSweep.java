/*
 * Sweeps a moving circle along its displacement vector, finds the earliest obstacle it would hit,
 * and reports that hit in the one static CollisionInfo. CheckCollision always tests wall polygons
 * first. When asked, it then tests the prop shapes and the dynamic circles, and a later test
 * replaces the stored hit only when its time of impact is earlier. Each narrow-phase test solves
 * for the fraction of the move at which the circle first touches. The circle is checked against an
 * edge line, a polygon vertex, or another circle with the two radii added together. All scratch
 * vectors and the result are static and reused, so each call overwrites the previous result.
 */
package com.melvezo.darkmaze.game.physics;

import com.melvezo.darkmaze.game.AABB;
import com.melvezo.darkmaze.game.DynamicObject;
import com.melvezo.darkmaze.game.PolygonalObject;
import com.melvezo.darkmaze.game.SemiDynamicObject;
import com.melvezo.darkmaze.game.World;
import com.melvezo.darkmaze.math.Vec2;

public class CircleSweep
{
	//temporary
	private static Vec2 ccd_vertex;
	private static Vec2 ccd_normal;	
	private static Vec2 ccd_tangent;
	
	/**
	 * These scratch vectors are allocated once and reused by every call, so two sweeps must not
	 * run at the same time.
	 */
	private static Vec2 ccd_toVertex=new Vec2();
	private static Vec2 ccd_toVertexAfter=new Vec2();
	private static Vec2 ccd_toPoint=new Vec2();
	private static Vec2 ccd_collisionPoint=new Vec2();
	private static Vec2 ccd_normalizedVelocity = new Vec2();
	private static Vec2 ccd_velocityNormal = new Vec2();
	private static Vec2 ccd_hitNormal = new Vec2();
	/**
	 * The swept box is rebuilt by both WallsCollision and DynamicCollision before their
	 * broad-phase test.
	 */
	private static AABB ccd_movementAABB = new AABB();
	//----	
	
	public static ContactInfo CollisionInfo = new ContactInfo();
	
	//Проверка столкновений круга, движущегося вдоль вектора Velocity, со стенами, полигональными фигурами 
	//и динамическими объектами.
	//Params: World, позиция круга, вектор перемещения, радиус круга, 
	//а так же флаг, нужно ли проверять столкновения с полу-динамическими и динамическими объектами
	//Returns: true, если был обнаружен контакт с объектом, данные контакта в CollisionInfo.
	public static boolean CheckCollision(World world, Vec2 Position, Vec2 Velocity, float Radius, boolean CheckSemiDynamic)
	{
		CollisionInfo.CollisionObjectIndex=0;
		CollisionInfo.IsPenetration=false;
		// A TOI of 1e10 means no hit yet, so any real hit compares as earlier; DynamicCollision
		// starts its search from this value.
		CollisionInfo.TOI=1e10f;
		boolean HasCollision=WallsCollision(world, Position, Velocity, Radius);
		
		if (CheckSemiDynamic)
		{			
			for (int i=0;i<world.Props.size();i++)
			{
				SemiDynamicObject cs=world.Props.elementAt(i);
				for (int i1=0;i1<cs.actualShapes.length;i1++)
				{
					if (cs.actualShapes[i1].CircleSweep(Position, Velocity, Radius))
					{
						// A prop shape replaces the current hit when it is earlier, or takes the
						// slot when nothing has been hit yet.
						if ((cs.actualShapes[i1].CollisionInfo.TOI<CollisionInfo.TOI) || (!HasCollision))
						{
							// Because of short-circuit evaluation, OnTouch runs only for non-solid
							// shapes, and a non-solid shape counts as a hit only if OnTouch
							// returns true.
							if ((cs.actualShapes[i1].IsSolid) || (cs.OnTouch(CollisionInfo)))
							{
								CollisionInfo.TOI=cs.actualShapes[i1].CollisionInfo.TOI;
								CollisionInfo.CollisionPoint.x=cs.actualShapes[i1].CollisionInfo.CollisionPoint.x;
								CollisionInfo.CollisionPoint.y=cs.actualShapes[i1].CollisionInfo.CollisionPoint.y;
								CollisionInfo.CollisionNormal.x=cs.actualShapes[i1].CollisionInfo.CollisionNormal.x;
								CollisionInfo.CollisionNormal.y=cs.actualShapes[i1].CollisionInfo.CollisionNormal.y;
								CollisionInfo.CollisionObjectIndex=i;
								CollisionInfo.ObjectType = ContactInfo.ObjectTypes.SemiDynamic;
								CollisionInfo.IsPenetration=cs.actualShapes[i1].CollisionInfo.IsPenetration;
								// The contact point lies on the circle's surface, one radius from
								// the centre against the normal; for example, a centre at (10,0)
								// with normal (1,0) and Radius 5 gives (5,0).
								CollisionInfo.ContactPoint.x=CollisionInfo.CollisionPoint.x-CollisionInfo.CollisionNormal.x*Radius;
								CollisionInfo.ContactPoint.y=CollisionInfo.CollisionPoint.y-CollisionInfo.CollisionNormal.y*Radius;
								cs.SetContact(CollisionInfo);
								HasCollision=true;								
							}
						}						
					}
				}
			}
									
			// Dynamic objects are tested only on this branch, and only after walls and props,
			// because they must beat the TOI already stored.
			HasCollision |= DynamicCollision(world, Position, Velocity, Radius);	
			return HasCollision; //Возврат - есть ли контакт или нет
		}
		
		return HasCollision;
	}
	
	private static boolean WallsCollision(World world, Vec2 Position, Vec2 Velocity, float Radius)
	{
		boolean wasCollision=false; //обнаружили коллизию или нет
		
		// The box covers the circle at both its start and end positions; for example, x=0, Radius
		// 5 and Velocity.x -10 give left -15 and right 5, while zero velocity gives just the
		// circle's extent.
		if (Velocity.x>0)
		{
			ccd_movementAABB.left=Position.x-Radius;
			ccd_movementAABB.right=Position.x+Radius+Velocity.x;
		} else
		{
			ccd_movementAABB.right=Position.x+Radius;
			ccd_movementAABB.left=Position.x-Radius+Velocity.x;
		}
		if (Velocity.y>0)
		{
			ccd_movementAABB.top=Position.y-Radius;
			ccd_movementAABB.bottom=Position.y+Radius+Velocity.y;
		} else
		{
			ccd_movementAABB.bottom=Position.y+Radius;
			ccd_movementAABB.top=Position.y-Radius+Velocity.y;
		}
		
		// minimumDistance holds the earliest accepted fraction of Velocity found so far across all
		// edges and vertices.
		float minimumDistance=Float.MAX_VALUE;
		float velMagnitude=Velocity.Magnitude();
		// As in DynamicCollision, a near-zero move has no time of impact to find.
		if (velMagnitude<1e-3) return false;

		ccd_normalizedVelocity.x=Velocity.x;
		ccd_normalizedVelocity.y=Velocity.y;
		ccd_normalizedVelocity.Normalize();		
		
		// This is the move direction rotated 90 degrees; a dot product with it gives a point's
		// perpendicular distance from the centre's path.
		ccd_velocityNormal.x=-ccd_normalizedVelocity.y;
		ccd_velocityNormal.y=ccd_normalizedVelocity.x;				
		
		for (int i=0;i<world.Walls.size();i++)
		{
			PolygonalObject po=world.Walls.elementAt(i); //po - стены
			if (ccd_movementAABB.intersects(po.aabb))
			{
				for (int index=0;index<po.Points.length;index++)
				{
					//Расчитываем нормаль, тангенту и вектор от угла полигона к центру круга
					ccd_tangent=po.Tangents[index];
					ccd_normal=po.Normals[index];
					ccd_vertex=po.Points[index];
					ccd_toVertex.x=Position.x-ccd_vertex.x;
					ccd_toVertex.y=Position.y-ccd_vertex.y;
					ccd_toVertexAfter.x=Position.x+Velocity.x-ccd_vertex.x;
					ccd_toVertexAfter.y=Position.y+Velocity.y-ccd_vertex.y;
					
					//Расчитываем проекции на нормаль и проверяем угол или грань
					float normalProj1=Vec2.dot(ccd_normal, ccd_toVertex);
					float normalProj2=Vec2.dot(ccd_normal, ccd_toVertexAfter);

					// This is the overlap case: the start centre is within Radius of the edge line
					// on either side, and its foot lies on the segment.
					if (Math.abs(normalProj1)<Radius)
					{
						//круг уже пересекает грань
						float tangentProj=Vec2.dot(ccd_tangent, ccd_toVertex);
						if ((tangentProj>=0) && (tangentProj<=po.SegmentsLength[index]))
						{
							// TOI is |d| minus Radius minus 1, which is always negative here; with
							// d=3 and Radius 5 it is -3, so the collision point moves 3 units
							// along the normal, which is the overlap of 2 plus 1. The method
							// returns at once, so the first overlapping edge found wins and no
							// further edges are examined.
							CollisionInfo.TOI = Math.abs(normalProj1)-Radius-1.0f;
							CollisionInfo.CollisionNormal.x=ccd_normal.x;
							CollisionInfo.CollisionNormal.y=ccd_normal.y;
							CollisionInfo.CollisionPoint.x=Position.x+CollisionInfo.CollisionNormal.x*(-CollisionInfo.TOI);
							CollisionInfo.CollisionPoint.y=Position.y+CollisionInfo.CollisionNormal.y*(-CollisionInfo.TOI);
													
							// After this division TOI becomes a fraction of the move; for example,
							// -3 with velMagnitude 10 gives -0.3.
							CollisionInfo.TOI/=velMagnitude;
							CollisionInfo.ObjectType = ContactInfo.ObjectTypes.Walls;
							CollisionInfo.CollisionObjectIndex=i;					
							CollisionInfo.IsPenetration=true;
							CollisionInfo.ContactPoint.x=CollisionInfo.CollisionPoint.x-CollisionInfo.CollisionNormal.x*Radius;
							CollisionInfo.ContactPoint.y=CollisionInfo.CollisionPoint.y-CollisionInfo.CollisionNormal.y*Radius;
							
							return true;
						}
					}							
					
					// The start centre must be on the normal's side of the edge, and either the
					// end comes within Radius or the start already is.
					if ((normalProj1>0) && ((normalProj2<Radius) || (normalProj1<Radius)))
					{
						// percent is the fraction of the move at which the centre is exactly
						// Radius from the edge line; with d1=10, d2=-10 and Radius 5 it is 5/20 =
						// 0.25.
						float percent=(normalProj1-Radius)/(normalProj1-normalProj2);			
						// percent is accepted only within -1.1 to 1.1 and only when it is no later
						// than the best found so far.
						if (!((percent<-1.1f) || (percent>1.1f)) && !(percent>minimumDistance))
						{
							ccd_collisionPoint.x=Position.x+Velocity.x*percent;
							ccd_collisionPoint.y=Position.y+Velocity.y*percent;
							
							// This is where the contact foot falls along the edge, measured from
							// ccd_vertex, and it must lie within the segment length.
							float tangentProj=Vec2.dot(ccd_tangent, Vec2.sub(ccd_collisionPoint, ccd_vertex));
							// The hit must also lie less than 6 units back along the path;
							// otherwise the code goes to the endpoint test below.
							if ((percent*velMagnitude>-6.0f) && (tangentProj>=0) && (tangentProj<=po.SegmentsLength[index]))
							{
								minimumDistance=percent;
								// Only an edge the circle moves toward is recorded as a collision.
								if (Vec2.dot(ccd_normal, Velocity)<0)
								{
									wasCollision=true;
									CollisionInfo.CollisionPoint.x=ccd_collisionPoint.x;
									CollisionInfo.CollisionPoint.y=ccd_collisionPoint.y;
									CollisionInfo.CollisionNormal.x=ccd_normal.x;
									CollisionInfo.CollisionNormal.y=ccd_normal.y;
									CollisionInfo.CollisionObjectIndex=i;
									CollisionInfo.ObjectType = ContactInfo.ObjectTypes.Walls;
								}
							} else //точка касания вне грани - проверяем столкновение с ближайшей вершиной грани
							{
								Vec2 point;
								Vec2 start = ccd_vertex; //отладочный
								// A foot before the segment start uses this vertex, and any other
								// case uses the next one; the modulo wraps the last edge back to
								// Points[0], treating the polygon as closed.
								if (tangentProj<=0)
								{
									point=ccd_vertex;
								} else
								{
									point=po.Points[(index+1) % po.Points.length];
								}
								ccd_toPoint.x=point.x-Position.x;
								ccd_toPoint.y=point.y-Position.y;
								// Only a vertex closer than Radius to the centre's path can be
								// struck.
								float normProj=Math.abs(Vec2.dot(ccd_velocityNormal, ccd_toPoint));
								if (Math.abs(normProj) < Radius)
								{
									float tangProj = Vec2.dot(ccd_normalizedVelocity, ccd_toPoint);
									// ProjectedRadius is the half-chord; Radius 5 and normProj 3
									// give 4.
									float ProjectedRadius = (float)Math.sqrt(Radius*Radius - normProj*normProj);
									// The vertex must lie ahead, and the centre must reach
									// tangProj minus ProjectedRadius within velMagnitude.
									if ((tangProj >= 0) && (tangProj < velMagnitude+ProjectedRadius))
									{
																			
										// For example, tangProj 14, ProjectedRadius 4 and
										// velMagnitude 20 give (14-4)/20 = 0.5; the result is
										// negative if the vertex is already inside the circle.
										percent = (tangProj - ProjectedRadius)/velMagnitude;
										if (!(percent>minimumDistance))
										{
											minimumDistance=percent;
											CollisionInfo.CollisionPoint.x=Position.x + ccd_normalizedVelocity.x*(tangProj-ProjectedRadius);
											CollisionInfo.CollisionPoint.y=Position.y + ccd_normalizedVelocity.y*(tangProj-ProjectedRadius);
											// The normal points from the vertex to the centre at
											// impact, where their distance equals Radius, and
											// Normalize makes it unit length.
											CollisionInfo.CollisionNormal.x=CollisionInfo.CollisionPoint.x - point.x;
											CollisionInfo.CollisionNormal.y=CollisionInfo.CollisionPoint.y - point.y;
											CollisionInfo.CollisionNormal.Normalize();
											if (Vec2.dot(CollisionInfo.CollisionNormal, Velocity)<0)
											{
												wasCollision=true;												
												CollisionInfo.CollisionObjectIndex=i;
												CollisionInfo.ObjectType = ContactInfo.ObjectTypes.Walls;
											}
										}
									}
								}
							}
						}
					}
				}
			}
		}	
		
		if (wasCollision)
		{
			// TOI is stored as the fraction of Velocity travelled before the hit.
			CollisionInfo.TOI = minimumDistance;
			CollisionInfo.ContactPoint.x=CollisionInfo.CollisionPoint.x - CollisionInfo.CollisionNormal.x*Radius;
			CollisionInfo.ContactPoint.y=CollisionInfo.CollisionPoint.y - CollisionInfo.CollisionNormal.y*Radius;
		}
		
		return wasCollision;	
	}
	
	private static boolean DynamicCollision(World world, Vec2 Position, Vec2 Velocity, float Radius)
	{
		boolean wasCollision=false;
		if (Velocity.x>0)
		{
			ccd_movementAABB.left=Position.x-Radius;
			ccd_movementAABB.right=Position.x+Radius+Velocity.x;
		} else
		{
			ccd_movementAABB.right=Position.x+Radius;
			ccd_movementAABB.left=Position.x-Radius+Velocity.x;
		}
		if (Velocity.y>0)
		{
			ccd_movementAABB.top=Position.y-Radius;
			ccd_movementAABB.bottom=Position.y+Radius+Velocity.y;
		} else
		{
			ccd_movementAABB.bottom=Position.y+Radius;
			ccd_movementAABB.top=Position.y-Radius+Velocity.y;
		}

		// Starting from the stored TOI means a dynamic object replaces a wall or prop hit only
		// when it is strictly earlier, because of the >= test below.
		float minimumDistance=CollisionInfo.TOI;	
		float velMagnitude=Velocity.Magnitude();	

		if (velMagnitude<1e-3) return false; //это - гарантированно означает что производить CCD тест нет смысла
		
		ccd_normalizedVelocity.x=Velocity.x;
		ccd_normalizedVelocity.y=Velocity.y;
		ccd_normalizedVelocity.Normalize();				
		ccd_velocityNormal.x=-ccd_normalizedVelocity.y;
		ccd_velocityNormal.y=ccd_normalizedVelocity.x;		
		
		for (int i=0;i<world.DynamicObjects.size();i++)
		{
			// The reference comparison skips the moving object itself only when the caller passes
			// that object's own Position instance; a broad-phase check on the render box follows.
			if ((Position!=world.DynamicObjects.elementAt(i).Position) && (ccd_movementAABB.intersects(world.DynamicObjects.elementAt(i).GetRenderAABB())))
			{
				// Adding the two radii reduces the test to a point against one circle, so the same
				// ray test as the wall vertices applies.
				float effectiveRadius=Radius+world.DynamicObjects.elementAt(i).Radius;
				Vec2 point=world.DynamicObjects.elementAt(i).Position;

				ccd_toPoint.x=point.x-Position.x;
				ccd_toPoint.y=point.y-Position.y;
				float normProj=Math.abs(Vec2.dot(ccd_velocityNormal, ccd_toPoint));
				if (Math.abs(normProj)<effectiveRadius)
				{
					float tangProj=Vec2.dot(ccd_normalizedVelocity, ccd_toPoint);
					float ProjectedRadius = (float)Math.sqrt(effectiveRadius*effectiveRadius - normProj*normProj);
					if ((tangProj>=0) && (tangProj < velMagnitude+ProjectedRadius))
					{
						float percent=(tangProj - ProjectedRadius)/velMagnitude;
						if (!(percent>=minimumDistance))
						{
							minimumDistance=percent;
							// The stored centre is set 0.01 short of touching along the move
							// direction.
							ccd_collisionPoint.x=Position.x + ccd_normalizedVelocity.x*(tangProj-ProjectedRadius-0.01f);
							ccd_collisionPoint.y=Position.y + ccd_normalizedVelocity.y*(tangProj-ProjectedRadius-0.01f);							
							// The normal points from the other object's centre toward ours.
							ccd_hitNormal.x=ccd_collisionPoint.x - point.x;
							ccd_hitNormal.y=ccd_collisionPoint.y - point.y;
							ccd_hitNormal.Normalize();
							// A hit is recorded only if the circle moves toward the other object.
							if (Vec2.dot(ccd_hitNormal, Velocity)<0)
							{
								CollisionInfo.CollisionPoint.x=ccd_collisionPoint.x;
								CollisionInfo.CollisionPoint.y=ccd_collisionPoint.y;
								CollisionInfo.CollisionNormal.x=ccd_hitNormal.x;
								CollisionInfo.CollisionNormal.y=ccd_hitNormal.y;
								CollisionInfo.TOI=minimumDistance;
								CollisionInfo.CollisionObjectIndex=i;
								CollisionInfo.ObjectType = ContactInfo.ObjectTypes.Dynamic;
								CollisionInfo.ContactPoint.x=CollisionInfo.CollisionPoint.x - CollisionInfo.CollisionNormal.x*Radius;
								CollisionInfo.ContactPoint.y=CollisionInfo.CollisionPoint.y - CollisionInfo.CollisionNormal.y*Radius;
								wasCollision=true;	
								
							}
						}	
					}
				}
			}
		}		
				
		return wasCollision;	
	}	
}
