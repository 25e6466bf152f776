/*
 * Runs a falling, steerable parachute made of armor stands: a main stand that carries gravity and
 * velocity, a seat stand holding the player, a movility stand, and a list of decorative part
 * stands. The constructor reads each part's offsets from its semicolon-separated custom name,
 * registers the vehicle in the plugin's damageMap, and starts a repeating sync task. Each run of
 * the task ramps horizontal speed while airborne, slows it on the ground, applies a fixed descent,
 * turns by the player's sideways input, and then re-places the parts and seat around the main
 * stand. Dismounting fires a VehicleExitEvent, stops the task, can drop the stand onto the block
 * below, and may remove the parachute and give its item back. Damage is limited by a tick counter,
 * and health is mirrored as a percentage on the seat stand.
 */
package es.zentevia.vehicles.vehicle;

import es.zentevia.vehicles.VehiclesMain;
import es.zentevia.vehicles.enums.VehicleType;
import es.zentevia.vehicles.events.VehicleCollideEvent;
import es.zentevia.vehicles.events.VehicleExitEvent;
import es.zentevia.vehicles.interfaces.Vehicle;
import es.zentevia.vehicles.utils.EntityUtils;
import es.zentevia.vehicles.vehicletypes.ParachuteType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.block.Block;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.Vector;

public class Parachute implements Vehicle{

    private VehiclesMain pl;
    /**
     * The value -1 means no task is scheduled; dismounted and remove both check it so that the
     * task is cancelled once and reset.
     */
    private int TaskID = -1;
    private ArmorStand mainStand;
    private ArrayList<ArmorStand> stands;
    private ArmorStand seatStand;
    private ArmorStand movilityStand;
    private double initialZ;
    /**
     * Per-part offset parsed from name field 3; its Z scales the sideways shift in positionPart
     * and its Y is subtracted as a vertical drop.
     */
    private HashMap<ArmorStand, Vector> vectors = new HashMap<>();
    /**
     * Per-part distance along the main stand's facing, parsed from name field 2.
     */
    private HashMap<ArmorStand, Double> multiplys = new HashMap<>();
    /**
     * Optional per-part yaw added to the main stand's yaw, present only when the name has a fifth
     * field.
     */
    private HashMap<ArmorStand, Float> rValues = new HashMap<>();

    private ParachuteType parachuteT;

    private Player p;

    @SuppressWarnings("deprecation")
    public Parachute(ArmorStand origen, ArmorStand seatStand, ArmorStand movilityStand, ArrayList<ArmorStand> stands, final Player p, ParachuteType parachuteT,
            boolean applyYaw, float pYaw) {
        this.pl = VehiclesMain.getPlugin();
        EntityUtils.setBoundingBox(origen, VehicleType.PARACHUTE.getBoundingBoxData());

        EntityUtils.setGravity(origen, true);

        this.mainStand = origen;
        this.stands = stands;
        this.seatStand = seatStand;
        this.movilityStand = movilityStand;
        // Field 5 of the main stand's semicolon-separated name is a divisor in positionPart,
        // so a zero there makes every part offset infinite or NaN.
        this.initialZ = Float.parseFloat(origen.getCustomName().split(";")[5]);
        this.movilityStand.eject();
        this.p = p;
        this.parachuteT = parachuteT;
        
        
        for (ArmorStand stand : stands) {
        	


            String[] data = stand.getCustomName().split(";");
            Vector v = vectorFromString(data[3]);
            vectors.put(stand, v);

            // Commas are turned into dots so decimals written with a comma separator still parse.
            double y = Double.parseDouble(data[2].replace(",", "."));

            multiplys.put(stand, y);
            if (data.length > 4)
                rValues.put(stand, Float.parseFloat(data[4].replace(",", ".")));
        }
        
        
        if(applyYaw)
            EntityUtils.setYaw(mainStand, pYaw);
        
        
      //Set health
        this.mainStand.setMaxHealth(parachuteT.getMaxHealth());
        // Runs before the task is scheduled; it clamps the stored health and sets the seat stand's
        // matching percentage.
        setHealth(mainStand.getHealth());
        
        // The key prefers the saved UUID over the entity's own UUID; dismounted builds the key the
        // same way so that it can remove the entry.
        String savedUUID = EntityUtils.getSavedUUID(mainStand);
        if(savedUUID == null)
        	savedUUID = mainStand.getUniqueId().toString();
        pl.damageMap.put(savedUUID, this);
            
        TaskID = Bukkit.getServer().getScheduler().scheduleSyncRepeatingTask(VehiclesMain.getPlugin(),
                new Runnable() {

                    double addX = 0;
                    double addZ = 0;
                    // toAdd is the per-run speed increase taken from the type, and addX and addZ
                    // hold the current horizontal speed.
                    double toAdd = parachuteT.getAcelerationValue();

                    Location lastLoc = mainStand.getLocation().clone();

                    @Override
                    public void run() {
                    	
                    	// Any exception in a run is caught and ignored, so the task keeps
                    	// repeating.
                    	try{
                        // An empty seat ends the ride; dismounted cancels this task, which is why
                        // each branch returns right away.
                        if (seatStand.getPassenger() == null) {
                            dismounted();
                            return;
                        } else if (!p.isOnline()) {
                            seatStand.eject();
                            dismounted();
                            return;
                        }
                        
                        // Counts up to 10 and stops there; damage only applies once the count
                        // reaches 10 and then resets it, so hits are at least ten runs apart.
                        if(lastDamageTicks < 10)
                        	lastDamageTicks++;
                        

                        Location loc = mainStand.getLocation().clone();

                        Location loc2 = loc.clone();
                        loc2.setY(lastLoc.getY());
                        // Horizontal travel since lastLoc is less than the current speed, so the
                        // stand may be blocked; the block is probed xWidth + 0.1 ahead along the
                        // facing. lastLoc only moves forward in the else branch.
                        if (lastLoc.distance(loc2) < addX) {
                            Block block = loc.add(loc.getDirection().normalize().multiply(VehicleType.PARACHUTE.getBoundingBoxData().getXWidth() + 0.1)).getBlock();
                            // A collision fires the event and zeroes the speed, so the ramp starts
                            // again from 0.
                            if (collide(block.getType(), mainStand.getLocation())) {
                            	
                            	VehicleCollideEvent vCE = new VehicleCollideEvent(getInstance());
                               	Bukkit.getPluginManager().callEvent(vCE);
                            	
                                addX = 0;
                                addZ = 0;
                            }
                        } else {
                            lastLoc = loc;
                        }

                        float turn = (EntityUtils.sidesFront(p))[0];
                        Vector dir = mainStand.getLocation().getDirection();

                        // On the ground the speed drops by 0.03 per run and is clamped at 0: for
                        // example 0.1 → 0.07 → 0.04 → 0.01 → -0.02, which is reset to 0.
                        if (mainStand.isOnGround()) {
                            if (addX > 0) {
                                addX -= 0.03;
                                addZ -= 0.03;
                            }

                            if (addX < 0) {
                                addX = 0;
                                addZ = 0;
                            }
                        } else {
                            // In the air the speed grows by toAdd until it reaches getMaxSpeed;
                            // the last step can pass the limit by less than one toAdd.
                            if (addX < parachuteT.getMaxSpeed()) {
                                addX += toAdd;
                                addZ += toAdd;
                            }
                        }

                        // The vertical speed is a constant -0.09 regardless of horizontal speed.
                        mainStand.setVelocity(new Vector(dir.getX() * addX, -0.09, dir.getZ() * addZ));

                        // The first element of sidesFront is subtracted from the yaw each run, and
                        // the seat then copies the result.
                        float newYaw = EntityUtils.getYaw(mainStand) - turn;
                        EntityUtils.setYaw(mainStand, newYaw);

                        EntityUtils.setYaw(seatStand, EntityUtils.getYaw(mainStand));
                        for (ArmorStand as : stands) {
                            positionPart(as);
                        }

                        // The seat is kept 1.38 below the main stand.
                        EntityUtils.setLocation(seatStand, (mainStand.getLocation().clone()).subtract(0, 1.38, 0));
                    	}catch(Exception ex){
                    		
                    	}
                    }

                }, 0L, 0L);
    }

    /**
     * Parses "x/y/z" and accepts commas as decimal separators; fewer than three parts throws.
     */
    private Vector vectorFromString(String s) {
        Vector r = new Vector();

        String[] data = s.split("/");
        r.setX(Double.parseDouble(data[0].replace(",", ".")));
        r.setY(Double.parseDouble(data[1].replace(",", ".")));
        r.setZ(Double.parseDouble(data[2].replace(",", ".")));
        return r;
    }

    /**
     * Puts the part multiplys along the main stand's facing, shifts it sideways by its Z offset
     * over initialZ, and lowers it by its Y offset. For example, with main yaw 0 and pitch 0, dir
     * at yaw -90 is (1,0,0); an offset Z of 2 with initialZ 4 gives X -0.5, so a non-banner moves
     * +0.5 in X and a banner moves -0.5.
     */
    private void positionPart(ArmorStand stand) {
        Location origen = mainStand.getLocation().clone();
        origen.setYaw(origen.getYaw() - 90);

        Vector dir = origen.getDirection().clone();
        Vector vector = vectors.get(stand).clone();
        double offsetZ = vector.getZ();

        // Adding 90 back to the lowered yaw gives the main stand's own facing, so multiplys is
        // measured forward rather than sideways.
        origen.add(getDirection(origen.getYaw() + 90, origen.getPitch()).multiply(multiplys.get(stand)));

        if(!stand.getHelmet().getType().toString().endsWith("_BANNER")) {
            vector.setX(-(dir.getX() * offsetZ / initialZ));
            vector.setZ(-(dir.getZ() * offsetZ / initialZ));
        } else {
            vector.setX(dir.getX() * offsetZ / initialZ);
            vector.setZ(dir.getZ() * offsetZ / initialZ);
        }
        float addYaw = 0;
        if (rValues.containsKey(stand))
            addYaw += rValues.get(stand);
        
        
        // The part keeps its own pitch, and only its position and yaw follow the main stand.
        origen.setPitch(stand.getLocation().getPitch());
     
        
        float yaw = mainStand.getLocation().getYaw();
        origen.setYaw(yaw + addYaw);

        stand.teleport(origen.subtract(vector));
    }

    /**
     * Uses the same formula as Location.getDirection but takes a yaw and pitch directly; yaw 0 and
     * pitch 0 give (0,0,1).
     */
    private Vector getDirection(float yaw, float pitch) {
        Vector direction = new Vector();
        double rotX = yaw;
        double rotY = pitch;
        direction.setY(-Math.sin(Math.toRadians(rotY)));
        double rotYcos = Math.cos(Math.toRadians(rotY));
        direction.setX(-rotYcos * Math.sin(Math.toRadians(rotX)));
        direction.setZ(rotYcos * Math.cos(Math.toRadians(rotX)));

        return direction;

    }

    @Override
    public ArmorStand getMainStand() {
        return mainStand;
    }

    /**
     * Scans down one block at a time from the current Y to the world minimum and places the stand
     * on top of the first solid block. For example, from Y 70.4 with a solid block at 65 it checks
     * 70.4 down to 65.4 and lands at 66. It does nothing when the stand is on the ground or no
     * solid block is found.
     */
    private void teleportToNearestBlock() {
    	
    	int minY = EntityUtils.getWorldMinY(mainStand.getWorld());
    	
        if (!mainStand.isOnGround() && (mainStand.getLocation().getY() > minY)) {
            double pos = mainStand.getLocation().getY();

            while (pos > minY) {
                Location l = mainStand.getLocation().clone();
                l.setY(pos);
                if (l.getBlock().getType().isSolid()) {
                    pos = l.getBlock().getY() + 1;
                    l.setY(pos);
                    mainStand.teleport(l);
                    EntityUtils.setLocation(mainStand, l);

                    return;
                }

                pos -= 1;

            }

        }

    }

    @Override
    public void dismounted() {
        VehicleExitEvent vee = new VehicleExitEvent(p, this);
        Bukkit.getPluginManager().callEvent(vee);

        // A cancelled exit puts the player back in the seat and leaves the task running, unless
        // the player is offline or the parachute is dead.
        if (p.isOnline() && vee.isCancelled() && !isDead) {
            seatStand.setPassenger(p);
            return;
        }

        if (pl.playerVehicles.containsKey(p))
            pl.playerVehicles.remove(p);

        // The stand is dropped to the block below only while the task is still active, before the
        // task is cancelled.
        if (TaskID != -1) {
            teleportToNearestBlock();
            Bukkit.getScheduler().cancelTask(TaskID);
            TaskID = -1;
        }
        
        String savedUUID = EntityUtils.getSavedUUID(mainStand);
        if(savedUUID == null)
        	savedUUID = mainStand.getUniqueId().toString();
        
        if(pl.damageMap.containsKey(savedUUID))
        	pl.damageMap.remove(savedUUID);

        if (movilityStand != null) {
            EntityUtils.setGravity(movilityStand, false);
        }

        // Gravity is turned off and the parts and seat are placed once more so that they stay
        // arranged around the stopped stand.
        try {
            if (mainStand != null) {
                EntityUtils.setGravity(mainStand, false);
                for (ArmorStand mArmorStand : stands) {
                    positionPart(mArmorStand);
                }
                seatStand.eject();

                EntityUtils.setLocation(seatStand, (mainStand.getLocation().clone()).subtract(0, 1.38, 0));
            }
            
        } catch (Exception ex) {

        }
        
        // The parachute is removed on dismount when the PARACHUTE config entry is on and the
        // player lacks the override permission, or when the event asked for it; a dead parachute
        // never reaches this.
        if ((p.isOnline() && !isDead) && ((pl.removeOnDismountMap.get(VehicleType.PARACHUTE) && 
        		!p.hasPermission("Parachutes.overrideRemoveOnDismount")) ||
        		vee.removeOnDismountSet())) {

            try {
                String[] data = mainStand.getCustomName().split(";");
                // Field 2 of the main stand's name is compared with the player's UUID. Health is
                // read before remove so that the returned item can carry it when vehicle health is
                // enabled.
                if (p.getUniqueId().toString().equals(data[2]) || p.hasPermission("Parachutes.overrideOwner")) {
                	
                	double health = mainStand.getHealth();
                	remove();
                	
                	if(pl.vehicleHealthEnabled) 
                		VehicleType.PARACHUTE.getVehicleManager().giveItem(p, parachuteT.getName(), health, 0.0, new ItemStack[0]);
                	else
                		VehicleType.PARACHUTE.getVehicleManager().giveItem(p, parachuteT.getName(), new ItemStack[0]);
                	
                }

            } catch (Exception ex) {

            }
        }
    }

    @Override
    public void remove() {
        // Removes the parts, seat and main stand, then stops the task if it is still running.
        for (ArmorStand as : stands) {
            as.remove();
        }

        seatStand.remove();
        mainStand.remove();

        if (TaskID != -1) {
            Bukkit.getScheduler().cancelTask(TaskID);
            TaskID = -1;
        }
    }

    private boolean collide(Material type, Location to) {
        // On the ground with a fractional Y of 0.5 or more, for example 64.5, nothing counts as a
        // collision. The (int) cast truncates toward zero.
        if (Math.abs(to.getY() - (int) to.getY()) >= 0.5 && (mainStand.isOnGround()))
            return false;

        // Otherwise occluding blocks, plain and stained glass, and redstone blocks block the way.
        if (type.isOccluding())
            return true;

        if (type == Material.GLASS || type.toString().endsWith("_STAINED_GLASS") || type == Material.REDSTONE_BLOCK)
            return true;

        return false;
    }
    
    
    private int lastDamageTicks = 0;
    
    @Override
    public void damage(double damage){
    	
    	if(lastDamageTicks != 10)
    		return;
    	
    	lastDamageTicks = 0;
    	double currentLife = mainStand.getHealth();
    	// Damage that brings health to zero or below destroys the parachute instead of storing it.
    	if((currentLife - damage) <= 0){
    		die();
    	}else{
    		setHealth(currentLife - damage);
    	}
        
    }
    
    @Override
    public void setHealth(double newHealth){
    	
    	// Values between 0 and 1 are stored as 1. The seat percentage still uses the unclamped
    	// value: with max 40 and new health 10, the seat is set to 5.
    	if(newHealth <= 0){
    		die();
    		return;
    	}
    	else if(newHealth < 1){
    		mainStand.setHealth(1);
    	}else{
    		mainStand.setHealth(newHealth);
    	}
    	
    	double maxHealth = parachuteT.getMaxHealth();

    	double healthPercent = (newHealth / maxHealth);

    	seatStand.setHealth(20*healthPercent);
    }
    
    private boolean isDead = false;
    
    private void die(){
    	// isDead is set first so that dismounted neither re-seats the player on a cancelled event
    	// nor gives the item back.
    	isDead = true;
    	
    	Location dLocation = mainStand.getLocation().clone();
    	
    	dLocation.getWorld().spawnParticle(Particle.EXPLOSION_HUGE, dLocation, 1);
    	
    	p.sendMessage(pl.getLang().getValue("parachute-destroyed")); 
    	
    	if(pl.soundsEnabled)
    		dLocation.getWorld().playSound(dLocation, Sound.ENTITY_GENERIC_EXPLODE, pl.parachuteExplodeVolume, 1);
    	
    	if (pl.playerVehicles.containsKey(p))
            pl.playerVehicles.remove(p);
    	
    	
    	dismounted();
    	remove();
    	
    }
    
    @Override
    public VehicleType getType(){
    	return VehicleType.PARACHUTE;
    }

	@Override
	public void onDriverLeftClick() {
		return;
	}

	@Override
	public void onDriverRightClick() {
		return;
	}

	@Override
	public void setFuel(double fuel) {
		//No tiene combustible
		return;
	}
	
	@Override
	public double getFuel() {
		//No tiene combustible
		return 0;
    }

	@Override
	public List<Player> getRidingPlayers() {
		// Only the single driver is ever listed.
		ArrayList<Player> players = new ArrayList<>();
		players.add(p);
		
		return players;
	}
	
	@Override
	public long getInteractBlockingTime(){
		return 20;
	}
	
	/**
	 * Lets the anonymous task pass this vehicle to VehicleCollideEvent, since this inside the
	 * Runnable refers to the Runnable.
	 */
	public Vehicle getInstance(){
		return this;
	}
}
