/*
 * Stand-in for the 2D game engine's physics world (org.anddev.andengine Box2D extension): a libgdx
 * Box2D World stepped as an update handler, after which every connected shape follows its body.
 * A ray cast collects its hits first and reports them when the world's query is over, so a
 * callback may create and destroy bodies. Its body iterator is live, like the engine's, so a body
 * destroyed during an iteration breaks it.
 */
package org.anddev.andengine.extension.physics.box2d;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Box2D;
import com.badlogic.gdx.physics.box2d.ContactListener;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.RayCastCallback;
import com.badlogic.gdx.physics.box2d.World;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.anddev.andengine.engine.handler.IUpdateHandler;

public class PhysicsWorld implements IUpdateHandler {
	static {
		Box2D.init();
	}

	protected final World mWorld;
	protected final int mVelocityIterations, mPositionIterations;
	private final List<PhysicsConnector> mPhysicsConnectors = new ArrayList<PhysicsConnector>();
	private final List<Body> mBodies = new ArrayList<Body>();

	public PhysicsWorld(final Vector2 pGravity, final boolean pAllowSleep) {
		this(pGravity, pAllowSleep, 8, 8);
	}

	public PhysicsWorld(final Vector2 pGravity, final boolean pAllowSleep, final int pVelocityIterations, final int pPositionIterations) {
		this.mWorld = new World(pGravity, pAllowSleep);
		this.mVelocityIterations = pVelocityIterations;
		this.mPositionIterations = pPositionIterations;
	}

	public void onUpdate(final float pSecondsElapsed) {
		this.mWorld.step(pSecondsElapsed, this.mVelocityIterations, this.mPositionIterations);
		this.updateConnectors();
	}

	protected void updateConnectors() {
		for (final PhysicsConnector connector : this.mPhysicsConnectors) {
			connector.onUpdate();
		}
	}

	public void reset() {
	}

	public void registerPhysicsConnector(final PhysicsConnector pPhysicsConnector) {
		this.mPhysicsConnectors.add(pPhysicsConnector);
	}

	public void unregisterPhysicsConnector(final PhysicsConnector pPhysicsConnector) {
		this.mPhysicsConnectors.remove(pPhysicsConnector);
	}

	public void clearPhysicsConnectors() {
		this.mPhysicsConnectors.clear();
	}

	public Body createBody(final BodyDef pDef) {
		final Body body = this.mWorld.createBody(pDef);
		this.mBodies.add(body);
		return body;
	}

	public void destroyBody(final Body pBody) {
		this.mBodies.remove(pBody);
		this.mWorld.destroyBody(pBody);
	}

	public Iterator<Body> getBodies() {
		return this.mBodies.iterator();
	}

	public void setGravity(final Vector2 pGravity) {
		this.mWorld.setGravity(pGravity);
	}

	public void clearForces() {
		this.mWorld.clearForces();
	}

	public void setContactListener(final ContactListener pListener) {
		this.mWorld.setContactListener(pListener);
	}

	public void rayCast(final RayCastCallback pCallback, final Vector2 pPoint1, final Vector2 pPoint2) {
		final List<Fixture> fixtures = new ArrayList<Fixture>();
		final List<Vector2[]> points = new ArrayList<Vector2[]>();
		final List<Float> fractions = new ArrayList<Float>();
		this.mWorld.rayCast(new RayCastCallback() {
			public float reportRayFixture(final Fixture pFixture, final Vector2 pPoint, final Vector2 pNormal, final float pFraction) {
				fixtures.add(pFixture);
				points.add(new Vector2[] { pPoint.cpy(), pNormal.cpy() });
				fractions.add(pFraction);
				// This always continues and ignores the caller's return value, so every fixture
				// along the whole ray is reported; in the engine the callback's return value clips
				// or ends the cast.
				return 1;
			}
		}, pPoint1, pPoint2);
		for (int i = 0; i < fixtures.size(); i++) {
			pCallback.reportRayFixture(fixtures.get(i), points.get(i)[0], points.get(i)[1], fractions.get(i));
		}
	}
}
