/*
 * Drives a rideable train built from a group of armor stands along rails, running its physics in
 * one repeating scheduler task started by the constructor. Each run snaps the heading to the rail
 * underneath, burns fuel, reads the driver's forward input, builds a velocity for the main stand,
 * lifts it on slopes, reverses it on request, and then moves every part stand and the seat to
 * follow the main stand. Per-part offsets are read once from the stands' semicolon-separated
 * custom names. The task ends through dismounted or remove, and die calls both. The plugin's
 * damage and player-vehicle maps hold the shared state.
 */
package es.zentevia.vehicles.vehicle;

import es.zentevia.vehicles.VehiclesMain;
import es.zentevia.vehicles.beans.StorageVehicle;
import es.zentevia.vehicles.enums.VehicleType;
import es.zentevia.vehicles.events.VehicleExitEvent;
import es.zentevia.vehicles.interfaces.Vehicle;
import es.zentevia.vehicles.utils.EntityUtils;
import es.zentevia.vehicles.vehicletypes.TrainType;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.block.Block;
import org.bukkit.block.data.Powerable;
import org.bukkit.block.data.type.RedstoneRail;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Player;
import org.bukkit.util.Vector;

/**
 * A train vehicle whose position, heading, speed, fuel and health all live on the main armor
 * stand. The other stands only follow it.
 */
public class Train extends StorageVehicle implements Vehicle {

    /**
     * Holds the repeating task id, or -1 when no task is running; both stop paths reset it to -1
     * so the task is cancelled only once.
     */
    private int TaskID = -1;

    private ArmorStand mainStand;
    /**
     * Decorative part stands that positionPart places each run, relative to the main stand.
     */
    private ArrayList<ArmorStand> stands;
    private ArmorStand seatStand;
    private ArmorStand movilityStand;
    /**
     * Divisor that turns each part's stored Z offset into a fraction of the side axis in
     * positionPart.
     */
    private double initialZ;

    /**
     * Per-part offset vector, forward distance and yaw offset, keyed by part stand and filled only
     * in the constructor; positionPart expects an entry for every stand it is given.
     */
    private HashMap<ArmorStand, Vector> vectors = new HashMap<>();
    private HashMap<ArmorStand, Double> multiplys = new HashMap<>();
    private HashMap<ArmorStand, Float> yawL = new HashMap<>();

    /**
     * The single driver; fuel messages, ownership checks and item returns all go to this player.
     */
    private Player p;
    private TrainType trainT;

    private VehiclesMain pl;

    /**
     * Read from the main stand only when fuel is enabled, lowered by the task, and written back to
     * the stand in dismounted.
     */
    private double currentFuel;

    /**
     * Takes the main stand, the seat the driver sits on, the stand the seat is placed above, the
     * part stands and the train type, then loads saved state and starts the movement task right
     * away.
     */
    public Train(ArmorStand main, ArmorStand seat, ArmorStand movilityStand, ArrayList<ArmorStand> standList, Player p, TrainType t) {
        super(main);
        pl = es.zentevia.vehicles.VehiclesMain.getPlugin();

        EntityUtils.setBoundingBox(main, VehicleType.TRAIN.getBoundingBoxData());
        EntityUtils.setGravity(main, true);

        this.mainStand = main;
        this.stands = standList;
        this.seatStand = seat;
        this.movilityStand = movilityStand;

        // Index 5 of the main stand's semicolon-separated name is the divisor in
        // positionPart; a name with fewer fields throws here.
        this.initialZ = Float.parseFloat(main.getCustomName().split(";")[5]);

        // Clears any passenger from the movility stand; the driver rides the seat, which each run
        // places 1.5 blocks above this stand.
        this.movilityStand.eject();

        this.p = p;
        this.trainT = t;

        // The saved fuel level is loaded only when fuel is enabled; otherwise currentFuel stays 0
        // and the fuel checks in the task are skipped.
        if (pl.fuelEnabled) {
            this.currentFuel = EntityUtils.getCurrentFuel(this.mainStand, trainT);
        }

        Vector vector;
        double multi;
        String[] atributes;
        //Save the initial attached respect the head
        for (ArmorStand s : standList) {
            // Reads the part's name fields: index 2 is the forward distance, index 3 the offset
            // written as x/y/z, and index 4 the yaw offset. Commas become dots, so a decimal comma
            // parses. A name with fewer fields throws and the train is never built.
            atributes = s.getCustomName().split(";");
            vector = vectorFromString(atributes[3]);
            vectors.put(s, vector);
            multi = Double.parseDouble(atributes[2].replace(",","."));
            multiplys.put(s, multi);
            float initialYaw = Float.parseFloat(atributes[4].replace(",", "."));
            yawL.put(s, initialYaw);
        }
        //Set the initial health
        this.mainStand.setMaxHealth(trainT.getMaxHealth());
        this.setHealth(this.mainStand.getHealth());

        // Registers the train in the damage map under the saved UUID, falling back to the entity's
        // own UUID; dismounted uses the same rule to remove it.
        String uuid = EntityUtils.getSavedUUID(this.mainStand);
        if (uuid == null) {
            uuid = this.mainStand.getUniqueId().toString();
        }
        pl.damageMap.put(uuid, this);

        // Starts the train's loop with no delay and period 0. All the counters below count runs of
        // this task.
        TaskID = Bukkit.getServer().getScheduler().scheduleSyncRepeatingTask(VehiclesMain.getPlugin(), new Runnable() {

            // addX and addZ are the accumulated speed factors. They are multiplied by the facing
            // direction, so on a straight track only the factor for the travel axis has an effect.
            // toAdd is the per-run acceleration step.
            double addX = 0, addZ = 0, toAdd = t.getAcelerationValue();
            int changeTicks = 0;
            Location lastLoc = mainStand.getLocation().clone();
            int ticksLastLoc = 0;
            // soundTicks times the engine and horn sounds, particleTicks the smoke, fuelTicks the
            // fuel use, and timeUntilFuelMessage throttles action-bar messages.
            int soundTicks = 0, particleTicks = 0,
                    fuelTicks = 0, timeUntilFuelMessage = 0;

            //Default values from configuration
            private final boolean soundEnabled = pl.soundsEnabled,
                    particlesEnabled = pl.particlesEnabled,
                    affectedByPowered = pl.trainAffectByPoweredRails;

            @Override
            public void run() {
                // Runs first so the yaw used for speed, centring and slopes below already matches
                // the rail under the train.
                setRailDirection();

                try {

                    // Fuel drops once every 20 runs by the type's waste speed and is clamped at 0.
                    // For example, 5.0 fuel with a waste of 2.0 goes 3.0, 1.0, -1.0 and then is
                    // clamped to 0.
                    if (pl.fuelEnabled) {
                        fuelTicks += 1;

                        if (fuelTicks == 20) {
                            fuelTicks = 0;

                            if (currentFuel > 0) {
                                currentFuel -= t.getFuelWasteSpeed();
                            }

                            if (currentFuel < 0) {
                                currentFuel = 0;
                            }
                        }
                    }


                    // If the seat has lost its rider, the train dismounts and the run ends. When
                    // dismounted is not cancelled it stops this task.
                    if (seat.getPassenger() == null) {
                        dismounted();
                        return;
                    }

                    if (!p.isOnline()) {
                        seat.eject();
                        dismounted();
                        return;
                    }

                    // Counts up to 10 and holds there; damage only applies at 10 and resets it, so
                    // at most one hit is taken per 10 runs.
                    if (lastDamageTicks<10) {
                        lastDamageTicks += 1;
                    }

                    // If the main stand has not moved for more than 3 runs in a row, both speed
                    // factors reset, so a blocked train does not keep built-up speed.
                    if (lastLoc.distance(mainStand.getLocation()) == 0) {
                        ticksLastLoc += 1;

                        if (ticksLastLoc > 3) {
                            addX = 0;
                            addZ = 0;

                        }
                    } else {
                        ticksLastLoc = 0;
                        lastLoc = mainStand.getLocation();
                    }

                    // Element 1 of sidesFront is taken as the driver's forward input: positive
                    // accelerates, negative brakes and reverses, and zero coasts.
                    double forward = EntityUtils.sidesFront(p)[1];

                    if (pl.fuelEnabled) {
                        // With an empty tank, input is forced to 0 so the train only coasts, and
                        // the engine sound timer restarts.
                        if (currentFuel == 0) {
                            if (forward != 0) {

                                // Sends one message, then skips 20 runs before the next, so while
                                // throttle is held the warning shows once every 21 runs.
                                if (timeUntilFuelMessage == 0) {
                                    timeUntilFuelMessage = 20;
                                    p.spigot().sendMessage(ChatMessageType.ACTION_BAR, new TextComponent(pl.getLang().getValue("vehicle-fuel-empty")));
                                } else {
                                    timeUntilFuelMessage -= 1;
                                }
                            }

                            forward = 0;
                            soundTicks = 0;

                        } else {
                            if (pl.fuelBarEnabled) {

                                if (timeUntilFuelMessage == 0) {
                                    timeUntilFuelMessage = 20;
                                    // Fuel is shown as a percentage of capacity. For example, 50
                                    // fuel of 200 capacity gives 25.
                                    double fuelPercent = (currentFuel*100) / trainT.getFuelCapacity();
                                    String msg;
                                    // Type 1 shows the number; a full or overfull tank shows
                                    // exactly 100 instead of a formatted value.
                                    if (pl.fuelBarType == 1) {
                                        msg = "100";
                                        if (currentFuel<trainT.getFuelCapacity()) {
                                            DecimalFormat df = new DecimalFormat("#.##");
                                            msg = df.format(fuelPercent);
                                        }
                                        p.spigot().sendMessage(ChatMessageType.ACTION_BAR, new TextComponent(pl.getLang().getValue("vehicle-fuel-bar").replace("<fuelPercentage>",msg)));

                                    } else {
                                        msg = pl.getLang().getValue("vehicle-fuel-iconBar-prefix");
                                        int fuelBarSize = pl.iconFuelBarSize;
                                        // Rounds down. For a 10-icon bar at 25 percent, (int)(10 *
                                        // 0.25) = 2 icons are filled and 8 are empty.
                                        int filledIcons = (int) (fuelBarSize*(fuelPercent/100.0));
                                        for (int k = 0; k<fuelBarSize;k++) {
                                            if (filledIcons>k) {
                                                msg +=pl.getLang().getValue("vehicle-fuel-iconBar-icon");
                                            } else {
                                                msg +=pl.getLang().getValue("vehicle-fuel-iconBar-emptyIcon");
                                            }
                                        }
                                        msg += pl.getLang().getValue("vehicle-fuel-iconBar-suffix");
                                        p.spigot().sendMessage(ChatMessageType.ACTION_BAR, new TextComponent(msg));
                                    }

                                } else {
                                    timeUntilFuelMessage -= 1;
                                }
                            }
                        }
                    }

                    // The block at the main stand's feet, that is, the rail block the train sits
                    // in.
                    Block blockUnder = mainStand.getLocation().getBlock();
                    Material blockUnderMaterial = blockUnder.getType();


                    boolean onRail = isRail(blockUnderMaterial);

                    // A powered rail forces full forward input unless the driver is braking (forward
                    // < 0).
                    if (affectedByPowered) {
                        // This runs after the fuel check, so a powered rail still drives a train
                        // whose fuel is empty.
                        if (isPowered(blockUnder)) {
                            if (forward >= 0.0) {
                                forward = 1.0;
                            }
                        }
                    }

                    // Accelerates only with forward input while on a rail; otherwise the else
                    // branch slows the train down.
                    if (forward > 0 && blockUnder != null && onRail) {
                        Vector direction = mainStand.getLocation().getDirection();
                        double x = direction.getX(), z = direction.getZ();

                        // Both factors grow together, and only while each projected component
                        // stays strictly inside plus or minus max speed. For example, with max 1.0
                        // and step 0.1, the factor stops growing once the last step has reached
                        // 1.0.
                        if (x * addX < t.getMaxSpeed() && z * addZ < t.getMaxSpeed()) {
                            if (x * addX > -t.getMaxSpeed() && z * addZ > -t.getMaxSpeed()) {
                                addX += toAdd;
                                addZ += toAdd;
                            }
                        }


                        // Vertical velocity is kept so gravity and the slope lift below still
                        // apply.
                        Vector v = new Vector(direction.getX() * addX, mainStand.getVelocity().getY(), direction.getZ() * addZ);

                        Location standLoc = mainStand.getLocation().clone();
                        float yaw = standLoc.getYaw();

                        // On a straight rail facing 0 or 180, a sideways push on X is added to
                        // pull the train to the block's centre line. Curves are skipped because
                        // the train crosses both axes there.
                        if ((yaw == 0 || yaw == 180) && !isCurve(standLoc.getBlock())) {
                            // The cast truncates toward zero. Take X = 3.2: newX is 3 and the push
                            // is 3.5 - 3.2 = 0.3. Take X = -3.2: newX is -3 and the push is -3.5 +
                            // 3.2 = -0.3, which lands on the centre of block -4.
                            int newX = (int) standLoc.getX();
                            double move = newX + 0.5;
                            if (newX < 0) {
                                move = (newX - 0.5);
                            }
                            move = move - standLoc.getX();
                            // Between -1 and 1 the cast gives 0 on both sides, so the sign of X
                            // picks the centre. X = 0.3 is pushed to 0.5 and X = -0.3 is pushed to
                            // -0.5.
                            if (newX == 0) {
                                if (standLoc.getX() < 0) {
                                    move = -standLoc.getX() - 0.5;
                                } else {
                                    move = -standLoc.getX() + 0.5;

                                }
                            }
                            v.add(new Vector(move, 0, 0));
                        } else if ((yaw == 90 || yaw == 270) && !isCurve(standLoc.getBlock())) {

                            // Same centring for headings 90 and 270, applied to Z.
                            int newZ = (int) standLoc.getZ();
                            double move = newZ + 0.5;
                            if (newZ < 0) {
                                move = (newZ - 0.5);
                            }
                            move = move - standLoc.getZ();
                            if (newZ == 0) {
                                if (standLoc.getZ() < 0) {
                                    move = -standLoc.getZ() - 0.5;
                                } else {
                                    move = -standLoc.getZ() + 0.5;

                                }
                            }
                            v.add(new Vector(0, 0, move));
                        }
                        // Replaces the whole velocity each run, so the main stand's movement comes
                        // only from this computed vector.
                        mainStand.setVelocity(v);

                    } else {
                        // Coasting or braking. This also runs off-rail, where the centring push is
                        // skipped.
                        Vector direction = mainStand.getLocation().getDirection();

                        // Each run removes one step, or two when braking, and clamps at 0. With
                        // step 0.1, a factor of 0.5 reaches 0 in 5 coasting runs or 3 braking
                        // runs.
                        addX -= toAdd;
                        if (forward < 0) {
                            addX -= toAdd;
                        }

                        if (addX < 0) {
                            addX = 0;
                        }

                        addZ -= toAdd;
                        if (forward < 0) {
                            addZ -= toAdd;
                        }

                        if (addZ < 0) {
                            addZ = 0;

                        }

                        Vector v = new Vector(direction.getX() * addX, mainStand.getVelocity().getY(), direction.getZ() * addZ);

                        Location standLoc = mainStand.getLocation().clone();
                        float yaw = standLoc.getYaw();

                        // Unlike the accelerating branch, this one also checks onRail, because
                        // here it can run when the train is off the track.
                        if ((yaw == 0 || yaw == 180) && onRail && !isCurve(standLoc.getBlock())) {

                            int newX = (int) standLoc.getX();
                            double move = newX + 0.5;
                            if (newX < 0) {
                                move = (newX - 0.5);
                            }
                            move = move - standLoc.getX();
                            if (newX == 0) {
                                if (standLoc.getX() < 0) {
                                    move = -standLoc.getX() - 0.5;
                                } else {
                                    move = -standLoc.getX() + 0.5;

                                }
                            }
                            v.add(new Vector(move, 0, 0));
                        } else if ((yaw == 90 || yaw == 270) && onRail && !isCurve(standLoc.getBlock())) {
                            int newZ = (int) standLoc.getZ();
                            double move = newZ + 0.5;
                            if (newZ < 0) {
                                move = (newZ - 0.5);
                            }
                            move = move - standLoc.getZ();
                            if (newZ == 0) {
                                if (standLoc.getZ() < 0) {
                                    move = -standLoc.getZ() - 0.5;
                                } else {
                                    move = -standLoc.getZ() + 0.5;

                                }
                            }
                            v.add(new Vector(0, 0, move));
                        }
                        mainStand.setVelocity(v);
                    }

                    /*Steps code*/
                    if (onRail) {
                        // Slope lift. Each case pairs a rail data value with one exact yaw and
                        // computes a target height that rises 1.4 per block across the block. Only
                        // upward correction is applied through velocity.
                        boolean moveY = false; //Flag
                        double yMove = 0;
                        byte data = blockUnder.getData();
                        Location loc = mainStand.getLocation();

                        float yaw = loc.getYaw();

                        //Han de estar mirando hacia el lado que toca y tu mirar a la via hacia donde va
                        // a subir para subir
                        // a bajar para no subir
                        if (data == 2 || data == 10) {
                            if (yaw == 270) {
                                // The height is 1.4 times how far the train is through the block
                                // on X. For a block at X = 5 and the train at X = 5.5, the height
                                // is 1.4 * (1 - (6 - 5.5)) = 0.7 above the block's Y.
                                double height = 1.4 * (1 - ((((int) blockUnder.getLocation().getX()) + 1) - loc.getX()));
                                if (blockUnder.getLocation().getY() + height > loc.getY()) {
                                    yMove = (blockUnder.getLocation().getY() + height) - loc.getY();
                                }
                                moveY = true;
                            }
                        }

                        // Data 3 or 11 while facing yaw 90. Progress is measured the other way,
                        // from bX, which is one less than the block's X.
                        if (data == 3 || data == 11) {
                            if (yaw == 90) {
                                int bX = ((int) blockUnder.getLocation().getX()) - 1;
                                double height = 0;

                                // For bX below -1 the distance is taken from absolute values. For
                                // a block at X = -5, bX is -6; with the train at X = -4.5 the
                                // height is 1.4 * (2 - (6 - 4.5)) = 0.7.
                                if (bX < -1) {
                                    height = 1.4 * (1 + (1 - (Math
                                            .abs((double) bX) - Math
                                            .abs(loc
                                                    .getX()))));
                                } else {
                                    height = 1.4 * (1 + (1 - (loc.getX() -
                                            bX)));
                                }

                                if (blockUnder.getLocation().getY()
                                        + height > loc.getY()) {
                                    yMove = (blockUnder.getLocation().getY()
                                            + height) -
                                            loc.getY();
                                }
                                moveY = true;
                            }
                        }

                        // Data 4 or 12 while facing yaw 180, using the same arithmetic on Z as the
                        // data 3 case uses on X.
                        if (data == 4 || data == 12) {
                            if (yaw == 180) {
                                int bZ = ((int) blockUnder.getLocation().getZ()) - 1;
                                double height = 0;

                                if (bZ < -1) {
                                    height = 1.4 * (1 + (1 - (Math
                                            .abs((double) bZ) - Math
                                            .abs(loc
                                                    .getZ()))));
                                } else {
                                    height = 1.4 * (1 + (1 - (loc.getZ() - bZ)));
                                }

                                if (blockUnder.getLocation().getY()
                                        + height > loc.getY()) {
                                    yMove = (blockUnder.getLocation().getY()
                                            + height) -
                                            loc.getY();
                                }
                                moveY = true;
                            }
                        }


                        // Data 5 or 13 while facing yaw 0, the Z counterpart of the data 2 case.
                        if (data == 5 || data == 13) {
                            if (yaw == 0) {
                                double height = 1.4 * (1 - ((((int) blockUnder.getLocation().getZ()) + 1) - loc.getZ()));
                                if (blockUnder.getLocation().getY() + height > loc.getY()) {
                                    yMove = (blockUnder.getLocation().getY() + height) - loc.getY();
                                }
                                moveY = true;
                            }
                        }

                        // The flag is set whenever data and yaw match, even when the train is
                        // already above the target. In that case yMove stays 0 and the vertical
                        // velocity is zeroed.
                        if (moveY) {
                            Vector velocity = mainStand.getVelocity();
                            velocity.setY(yMove);
                            mainStand.setVelocity(velocity);
                        }
                    }

                    /*Turning Rail code*/
                    float yaw = mainStand.getLocation().getYaw();
                    // Reversing only happens when the train is fully stopped and the driver pushes
                    // backwards on a rail that canTurn accepts. Yaw is flipped by 180 degrees,
                    // then turning is locked for 60 runs so a held key does not flip it back
                    // straight away.
                    if (addZ == 0 && addX == 0 && forward < 0) {

                        if (changeTicks == 0 && isRail(blockUnder.getType()) && canTurn(blockUnder)) {
                            if (yaw == 0) {
                                EntityUtils.setYaw(mainStand,180);
                            } else if (yaw == 180) {
                                EntityUtils.setYaw(mainStand,0);
                            }

                            if (yaw == 90) {
                                EntityUtils.setYaw(mainStand,270);
                            } else if (yaw == 270) {
                                EntityUtils.setYaw(mainStand,90);
                            }
                            changeTicks = 60;
                        }
                    }

                    if (changeTicks > 0) {
                        changeTicks -=1;
                    }

                    // Keeps the seat facing the same way as the main stand.
                    EntityUtils.setYaw(seat, EntityUtils.getYaw(mainStand)); //Adjust movility seat to mainStand yaw

                    //Adjust pos for every stand
                    for (ArmorStand s : standList) {
                        positionPart(s);
                    }
                    //Set seat position 1.5 blocks above the movility stand
                    EntityUtils.setLocation(seat, Train.this.movilityStand.getLocation().clone().add(new Vector(0, 1.5, 0)));

                    Vector vel = mainStand.getVelocity();

                    // Every second run one smoke puff appears 1.4 blocks ahead of the main stand
                    // and 2.4 blocks up.
                    if (particlesEnabled) {
                        particleTicks += 1;
                        if (particleTicks == 2) {
                            particleTicks = 0;
                            Location particleLoc = mainStand.getLocation().clone().add(mainStand.getLocation().getDirection().multiply(new Vector(1.4, 1.0, 1.4))).add(0.0D, 2.4D, 0.0D);
                            mainStand.getWorld().spawnParticle(Particle.CAMPFIRE_COSY_SMOKE, particleLoc, 1, 0.0D, 0.2D, 0.0D, 0.0D);
                        }
                    }

                    if (soundEnabled) {
                        //PLAY SOUND CODE
                        if (vel.getX() > 0.1 || vel.getZ() > 0.1 || vel.getX() < -0.1 || vel.getZ() < -0.1) {
                            soundTicks += 1;

                            if (soundTicks % 20 == 0) {
                                mainStand.getWorld().playSound(mainStand.getLocation(), Sound.ENTITY_MINECART_RIDING, pl.trainBaseVolume, 1.0F);
                            }

                            if (soundTicks == 250) {
                                mainStand.getWorld().playSound(mainStand.getLocation(), Sound.ENTITY_SKELETON_HORSE_DEATH, pl.trainHornVolume, 4.0F);
                            }

                            if (soundTicks == 264){
                                mainStand.getWorld().playSound(mainStand.getLocation(), Sound.ENTITY_SKELETON_HORSE_DEATH, pl.trainHornVolume, 4.0F);
                                soundTicks = 0;
                            }
                        }
                        //-------------------------
                    }
                } catch (Exception ignored) { }
            }
        }, 0L, 0L);
    }

    /**
     * Counts only plain rails with data 6 to 9 as curves; other rail types always return false.
     */
    private boolean isCurve(Block b) {

        if (b == null) {
            return false;
        }

        if (b.getType() == Material.RAIL) {
            byte d = b.getData();
            if (d == 6 || d == 7 || d == 8 || d == 9) {
                return true;
            }
        }
        return false;
    }

    /**
     * Plain rails allow reversing only at data 0 or 1. Activator, detector and powered rails allow
     * it at any data value.
     */
    protected boolean canTurn(Block block) {
        byte data = block.getData();
        Material type = block.getType();

        if (type == Material.RAIL) {
            if (data == 0 || data == 1) {
                return true;
            }
        } else if (type == Material.ACTIVATOR_RAIL) {
            return true;
        } else if (type == Material.DETECTOR_RAIL) {
            return true;
        } else if (type == Material.POWERED_RAIL) {
            return true;
        }

        return false;
    }

    /** Aligns the train yaw with the rail under it and powers detector rails
     *
     */
    private void setRailDirection() {
        // All yaw changes below only happen when the stand is within 0.48 of the rail block's
        // centre point. That point sits at the block's base Y, so height above it counts toward
        // the distance.
        Block b = mainStand.getLocation().getBlock();
        if (b == null) {
            return;
        }
        Material material = mainStand.getLocation().getBlock().getType();
        byte data = b.getData();
        float yaw = mainStand.getLocation().getYaw();
        // The horizontal centre of the block at the stand's feet, used as the snap point for every
        // case.
        Location center = mainStand.getLocation().getBlock().getLocation().add(0.5, 0.0, 0.5);
        if (material == Material.RAIL) {
            if (data == 0) {
                // On straight rails the heading is only forced when it is off the rail's axis, so
                // a train already moving either way along it keeps its direction.
                if (yaw != 0 && yaw != 180) {
                    if (mainStand.getLocation().distance(center) < 0.48) {
                        EntityUtils.setYaw(mainStand,180);
                    }
                }
            } else if (data == 1) {
                if (yaw != 90 && yaw != 270) {
                    if (mainStand.getLocation().distance(center) < 0.48) {
                        EntityUtils.setYaw(mainStand,270);
                    }
                }
            } else if (data == 6) {
                if (mainStand.getLocation().distance(center) < 0.48) {
                    if (yaw == 90) {
                        EntityUtils.setYaw(mainStand,0);
                    } else if (yaw == 180) {
                        EntityUtils.setYaw(mainStand,270);
                    }
                }
            } else if (data == 7) {
                if (mainStand.getLocation().distance(center) < 0.48) {
                    if (yaw == 270) {
                        EntityUtils.setYaw(mainStand,0);
                    } else if (yaw == 180) {
                        EntityUtils.setYaw(mainStand,90);
                    }
                }
            } else if (data == 8) {
                if (mainStand.getLocation().distance(center) < 0.48) {
                    if (yaw == 0) {
                        EntityUtils.setYaw(mainStand,90);
                    } else if (yaw == 270) {
                        EntityUtils.setYaw(mainStand,180);
                    }
                }
            } else if (data == 9) {
                if (mainStand.getLocation().distance(center) < 0.48) {
                    if (yaw == 90) {
                        EntityUtils.setYaw(mainStand,180);
                    } else if (yaw == 0) {
                        EntityUtils.setYaw(mainStand,270);
                    }
                }
            }

        } else if (material == Material.ACTIVATOR_RAIL) {

            // Activator rails at data 0 and 8 snap to 180, and at 1 and 9 snap to 270, in the same
            // way as plain straight rails.
            if (data == 0) {
                if (yaw != 0 && yaw != 180) {
                    if (mainStand.getLocation().distance(center) < 0.48) {
                        EntityUtils.setYaw(mainStand,180);

                    }
                }
            } else if (data == 1) {
                if (yaw != 90 && yaw != 270) {
                    if (mainStand.getLocation().distance(center) < 0.48) {
                        EntityUtils.setYaw(mainStand,270);

                    }
                }
            } else if (data == 8) {
                if (yaw != 0 && yaw != 180) {
                    if (mainStand.getLocation().distance(center) < 0.48) {
                        EntityUtils.setYaw(mainStand,180);

                    }
                }
            } else if (data == 9) {
                if (yaw != 90 && yaw != 270) {
                    if (mainStand.getLocation().distance(center) < 0.48) {
                        EntityUtils.setYaw(mainStand,270);

                    }
                }
            }

        } else if (material == Material.DETECTOR_RAIL) {
            // Detector rails at data 0 or 1 are powered as the train passes, besides the usual yaw
            // snap. At data 8 or 9 they are only snapped.
            Block toUpdate;
            RedstoneRail rail;
            if (data == 0) {
                toUpdate = b;
                rail = (RedstoneRail) toUpdate.getBlockData();
                rail.setPowered(true);
                toUpdate.setBlockData(rail);
                // Turns the rail off again after 20 ticks, and only if the block is still a
                // detector rail. Each run over the rail schedules another such task.
                Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(VehiclesMain.getPlugin(), new Runnable() {
                    public void run() {
                        if (toUpdate.getType() == Material.DETECTOR_RAIL) {
                            rail.setPowered(false);
                            toUpdate.setBlockData(rail);
                        }
                    }
                }, 20L);

                if (yaw != 0 && yaw != 180) {
                    if (mainStand.getLocation().distance(center) < 0.48) {
                        EntityUtils.setYaw(mainStand,180);

                    }
                }
            } else if (data == 1) {
                Block block = b;
                RedstoneRail blockData = (RedstoneRail) block.getBlockData();
                blockData.setPowered(true);
                block.setBlockData(blockData);
                Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(VehiclesMain.getPlugin(), new Runnable() {
                    public void run() {
                        if (block.getType() == Material.DETECTOR_RAIL) {
                            blockData.setPowered(false);
                            block.setBlockData(blockData);
                        }
                    }
                }, 20L);

                if (yaw != 90 && yaw != 270) {
                    if (mainStand.getLocation().distance(center) < 0.48) {
                        EntityUtils.setYaw(mainStand,270);

                    }
                }
            } else if (data == 8) {
                if (yaw != 0 && yaw != 180) {
                    if (mainStand.getLocation().distance(center) < 0.48) {
                        EntityUtils.setYaw(mainStand,180);

                    }
                }
            } else if (data == 9) {
                if (yaw != 90 && yaw != 270) {
                    if (mainStand.getLocation().distance(center) < 0.48) {
                        EntityUtils.setYaw(mainStand,270);

                    }
                }
            }

        } else if (material == Material.POWERED_RAIL) {

            // Powered rails follow the same data-to-yaw snapping as activator rails.
            if (data == 0) {
                if (yaw != 0 && yaw != 180) {
                    if (mainStand.getLocation().distance(center) < 0.48) {
                        EntityUtils.setYaw(mainStand,180);

                    }
                }
            } else if (data == 1) {

                if (yaw != 90 && yaw != 270) {
                    if (mainStand.getLocation().distance(center) < 0.48) {
                        EntityUtils.setYaw(mainStand,270);

                    }
                }

            } else if (data == 8) {
                if (yaw != 0 && yaw != 180) {
                    if (mainStand.getLocation().distance(center) < 0.48) {
                        EntityUtils.setYaw(mainStand,180);
                    }
                }
            } else if (data == 9) {
                if (yaw != 90 && yaw != 270) {
                    if (mainStand.getLocation().distance(center) < 0.48) {
                        EntityUtils.setYaw(mainStand,270);

                    }
                }
            }
        }
    }

    /**
     * True for the four rail materials the train can run on.
     */
    private boolean isRail(Material material) {
        if (material == Material.RAIL) {
            return true;
        } else {
            if (material == Material.ACTIVATOR_RAIL) {
                return true;
            }
            if (material == Material.DETECTOR_RAIL) {
                return true;
            }
            if (material == Material.POWERED_RAIL) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only powered rails count; any other block, even if it carries power, returns false.
     */
    private boolean isPowered(Block block) {
        if (block.getType() == Material.POWERED_RAIL) {
            Powerable data = (Powerable) block.getBlockData();
            if (data.isPowered()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Parses "x/y/z" with decimal commas allowed; fewer than three parts throws.
     */
    private Vector vectorFromString(String string) {
        Vector vector = new Vector();
        String[] strings = string.split("/");
        vector.setX(Double.parseDouble(strings[0].replace(",",".")));
        vector.setY(Double.parseDouble(strings[1].replace(",",".")));
        vector.setZ(Double.parseDouble(strings[2].replace(",",".")));
        return vector;
    }

    /**
     * Places a part relative to the main stand: it moves forward by the part's distance, then
     * sideways by Z / initialZ along the axis 90 degrees from the heading, and its stored Y is
     * subtracted.
     */
    private void positionPart(ArmorStand stand) {
        Location loc = mainStand.getLocation().clone();

        // Turning the copy by 90 degrees makes its direction the side axis; the forward step below
        // undoes the 90 to get the heading.
        loc.setYaw(loc.getYaw() + 90);

        Vector sideAxis = loc.getDirection().clone();

        Vector vec = vectors.get(stand).clone();
        double z = vec.getZ();

        // Forward offset along the main heading. With yaw 0 and a distance of 2, the part moves 2
        // blocks toward +Z.
        loc.add(getDirection(loc.getYaw() - 90, loc.getPitch()).multiply(multiplys.get(stand)));

        // With Z equal to initialZ, the part ends up one full block along the side axis. Because
        // vec is subtracted below, it moves the opposite way to that axis.
        vec.setX(sideAxis.getX() * z / initialZ);
        vec.setZ(sideAxis.getZ() * z / initialZ);

        loc.setPitch(mainStand.getLocation().getPitch());
        loc.setYaw(mainStand.getLocation().getYaw() + yawL.get(stand));

        // The part's own yaw is the main yaw plus its saved yaw offset, so parts turn with the
        // train.
        stand.teleport(loc.subtract(vec));
    }

    /**
     * Unit direction vector from yaw and pitch. Yaw 0 with pitch 0 gives (0, 0, 1); yaw 90 gives
     * (-1, 0, 0).
     */
    private Vector getDirection(float yaw, float pitch) {
        Vector vector = new Vector();
        double rotX = yaw;
        double rotY = pitch;
        vector.setY(-Math.sin(Math.toRadians(rotY)));
        double xz = Math.cos(Math.toRadians(rotY));
        vector.setX(-xz * Math.sin(Math.toRadians(rotX)));
        vector.setZ(xz * Math.cos(Math.toRadians(rotX)));
        return vector;
    }

    @Override
    public void onDriverLeftClick() {
        //Nothing happens
    }

    @Override
    public ArmorStand getMainStand() {
        return mainStand;
    }

    /**
     * Method for teleporting to a block when a vehicle is off
     */
    private void teleportToNearestBlock() {
        // Does nothing when the stand is on the ground or at or below the world's minimum Y.
        final int worldMinY = EntityUtils.getWorldMinY(mainStand.getWorld());
        if (mainStand.isOnGround() || mainStand.getLocation().getY()<= worldMinY) {
            return;
        }

        // Scans down one block at a time and places the stand on top of the first solid block. If
        // none is found above the minimum Y, it stays where it is.
        for (double y = mainStand.getLocation().getY(); y> worldMinY; y-=1) {
            Location newLoc = mainStand.getLocation().clone();
            newLoc.setY(y);
            if (newLoc.getBlock().getType().isSolid()) {
                newLoc.setY(newLoc.getBlock().getY()+1);
                mainStand.teleport(newLoc);
                EntityUtils.setLocation(mainStand,newLoc);
                break;
            }
        }
    }

    @Override
    public void dismounted() {
        // The exit event can cancel a dismount. The player is then put back in the seat, but only
        // if online and the train is not destroyed, and nothing else happens.
        VehicleExitEvent exitEvent = new VehicleExitEvent(p, this);
        Bukkit.getPluginManager().callEvent(exitEvent);

        //Cancelling event
        if (p.isOnline() && exitEvent.isCancelled() && !isDead) {
            seatStand.setPassenger(p);
            return;
        }


        if (pl.playerVehicles.containsKey(p)) {
            pl.playerVehicles.remove(p);
        }

        // The task is stopped and the train dropped to the ground only once; later calls find
        // TaskID at -1 and skip both.
        if (TaskID != -1) {
            teleportToNearestBlock();
            Bukkit.getScheduler().cancelTask(TaskID);
            TaskID = -1;
        }

        //Close the storage inventory
        super.closeStorage(false);

        // Uses the same key rule as the constructor so the damage-map entry is found and removed.
        String uuid = EntityUtils.getSavedUUID(mainStand);
        if (uuid == null) {
            uuid = mainStand.getUniqueId().toString();
        }

        if (pl.damageMap.containsKey(uuid)) {
            pl.damageMap.remove(uuid);
        }

        if (movilityStand != null) {
            EntityUtils.setGravity(movilityStand, false); //Disable gravity
        }

        // Freezes the stands without gravity, lines the parts up once more, ejects the seat and
        // saves the fuel onto the main stand so the next ride can load it.
        try {
            if (mainStand != null) {
                EntityUtils.setGravity(mainStand, false);  //Disable gravity

                for (ArmorStand stand : stands) {
                    positionPart(stand);
                }
                seatStand.eject();
                EntityUtils.setLocation(seatStand, movilityStand.getLocation().clone().add(new Vector(0, 1.5, 0)));

                EntityUtils.setCurrentFuel(mainStand, currentFuel);
            }
        } catch (Exception ex) {
        }

        //If is online and not dead
        if (p.isOnline() && !isDead) {
            //Check if the vehicle must be removed on dismount
            if (pl.removeOnDismountMap.get(VehicleType.TRAIN) && !p.hasPermission("Trains.overrideRemoveOnDismount") || exitEvent
                    .removeOnDismountSet()) {
                try {
                    // Name field 2 of the main stand is compared with the player's UUID. Only the
                    // owner, or a player with the owner override permission, gets the train back
                    // as an item.
                    String[] par = mainStand.getCustomName().split(";");

                    if (p.getUniqueId().toString().equals(par[2]) ||
                            p.hasPermission("Trains.overrideOwner")) {
                        // Health is read before remove despawns the stands. The fuel value comes
                        // from the main stand, where it was saved just above.
                        double health = mainStand.getHealth();
                        remove();

                        //depending on vehicle health and fuel settings
                        if (pl.vehicleHealthEnabled || pl.fuelEnabled) {
                            VehicleType.TRAIN.getVehicleManager().giveItem(p, trainT.getName(), health, EntityUtils.getCurrentFuel(mainStand, trainT),
                                    super.getInventory().getContents());
                        } else {
                            VehicleType.TRAIN.getVehicleManager().giveItem(p, trainT.getName(), super.getInventory().getContents());
                        }
                    }

                } catch (Exception ex) {
                }
            }
        }
    }

    /**
     * Despawns all stands and stops the task. The movility stand is not removed here.
     */
    @Override
    public void remove() {
        for (ArmorStand stand : stands) {
            stand.remove();
        }
        seatStand.remove();
        mainStand.remove();
        if (TaskID != -1) {
            Bukkit.getScheduler().cancelTask(TaskID);
            TaskID = -1;
        }
    }

    /**
     * Declared here but used as the damage cooldown in the task; it starts at 0, so the train
     * cannot be damaged during its first 10 runs.
     */
    private int lastDamageTicks = 0;

    /**
     * Damage that arrives during the cooldown is dropped, not queued. A hit that takes health to 0
     * or below destroys the train.
     */
    @Override
    public void damage(double damage) {
        if (lastDamageTicks == 10) {
            lastDamageTicks = 0;
            double newHealth = mainStand.getHealth() - damage;

            if (newHealth <= 0) {
                die();
            } else {
                setHealth(newHealth);
            }
        }


    }

    /**
     * Zero or less destroys the train. A value between 0 and 1 is stored as 1, and the seat shows
     * health scaled to 20. With max 100 and health 50, the seat gets 10.
     */
    @Override
    public void setHealth(double health) {
        if (health<=0) {
            die();
        } else {
            if (health < 1) {
                mainStand.setHealth(1);
            } else {
                mainStand.setHealth(health);
            }
            // The seat's ratio uses the requested value, not the clamped one, so 0.5 of 100 puts
            // 0.1 on the seat while the main stand holds 1.
            health = health/trainT.getMaxHealth();
            seatStand.setHealth(20*health);
        }
    }

    /**
     * Set by die, and checked by dismounted so a destroyed train neither re-seats the driver nor
     * is returned as an item.
     */
    private boolean isDead = false;

    /**
     * Method for destroying the train
     */
    private void die() {
        // Set first so the dismounted call below takes the destroyed path.
        isDead = true;

        Location loc = mainStand.getLocation().clone();
        loc.getWorld().spawnParticle(Particle.EXPLOSION_HUGE,loc,1);

        p.sendMessage(pl.getLang().getValue("train-destroyed"));

        if (pl.soundsEnabled) {
            loc.getWorld().playSound(loc,Sound.ENTITY_GENERIC_EXPLODE,pl.trainExplodeVolume,1);
        }

        if (pl.playerVehicles.containsKey(p)) {
            pl.playerVehicles.remove(p);
        }

        // Storage contents drop at the driver's location, not at the train.
        if (pl.storageEnabledMap.get(this.getType())) {
            super.dropItems(p.getLocation());
        }

        // Dismounts first to stop the task and save state, then despawns all stands.
        this.dismounted();
        this.remove();
    }

    @Override
    public VehicleType getType() {
        return VehicleType.TRAIN;
    }

    /**
     * Right-clicking opens the storage for the driver only when storage is enabled for trains.
     */
    @Override
    public void onDriverRightClick() {
        if (pl.storageEnabledMap.get(this.getType())) {
            super.openStorage(p);
        }
    }

    @Override
    public void setFuel(double fuel) {
        this.currentFuel = fuel;
    }

    @Override
    public double getFuel() {
        return currentFuel;
    }

    /**
     * Returns a new list holding just the driver.
     */
    @Override
    public List<Player> getRidingPlayers() {
        List<Player> players = new ArrayList<>();
        players.add(p);
        return players;
    }

    /**
     * Returns a fixed value of 20 for the vehicle interface.
     */
    @Override
    public long getInteractBlockingTime() {
        return 20;
    }
}
