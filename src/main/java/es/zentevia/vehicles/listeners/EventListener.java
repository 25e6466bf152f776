package es.zentevia.vehicles.listeners;

import es.zentevia.vehicles.VehiclesMain;
import es.zentevia.vehicles.beans.StorageVehicle;
import es.zentevia.vehicles.enums.PlaceLocation;
import es.zentevia.vehicles.enums.VehicleType;
import es.zentevia.vehicles.events.VehicleEnterEvent;
import es.zentevia.vehicles.events.VehiclePickupEvent;
import es.zentevia.vehicles.events.VehiclePlaceEvent;
import es.zentevia.vehicles.interfaces.Vehicle;
import es.zentevia.vehicles.interfaces.VehicleSubType;
import es.zentevia.vehicles.utils.EntityUtils;
import es.zentevia.vehicles.utils.Reflection;
import es.zentevia.vehicles.utils.StorageUtils;
import es.zentevia.vehicles.vehicle.Bike;
import es.zentevia.vehicles.vehicle.Broom;
import es.zentevia.vehicles.vehicle.Car;
import es.zentevia.vehicles.vehicle.Drill;
import es.zentevia.vehicles.vehicle.Helicopter;
import es.zentevia.vehicles.vehicle.HoverBike;
import es.zentevia.vehicles.vehicle.Mecha;
import es.zentevia.vehicles.vehicle.Parachute;
import es.zentevia.vehicles.vehicle.Plane;
import es.zentevia.vehicles.vehicle.RacingCar;
import es.zentevia.vehicles.vehicle.Raft;
import es.zentevia.vehicles.vehicle.SportBike;
import es.zentevia.vehicles.vehicle.Submarine;
import es.zentevia.vehicles.vehicle.Tank;
import es.zentevia.vehicles.vehicle.Tractor;
import es.zentevia.vehicles.vehicle.Train;
import es.zentevia.vehicles.vehicletypes.BikeType;
import es.zentevia.vehicles.vehicletypes.BroomType;
import es.zentevia.vehicles.vehicletypes.CarType;
import es.zentevia.vehicles.vehicletypes.DrillType;
import es.zentevia.vehicles.vehicletypes.HelicopterType;
import es.zentevia.vehicles.vehicletypes.HoverBikeType;
import es.zentevia.vehicles.vehicletypes.MechaType;
import es.zentevia.vehicles.vehicletypes.ParachuteType;
import es.zentevia.vehicles.vehicletypes.PlaneType;
import es.zentevia.vehicles.vehicletypes.RacingCarType;
import es.zentevia.vehicles.vehicletypes.RaftType;
import es.zentevia.vehicles.vehicletypes.SportBikeType;
import es.zentevia.vehicles.vehicletypes.SubmarineType;
import es.zentevia.vehicles.vehicletypes.TankType;
import es.zentevia.vehicles.vehicletypes.TractorType;
import es.zentevia.vehicles.vehicletypes.TrainType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Chunk;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.ShulkerBox;
import org.bukkit.block.data.type.Dispenser;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Boat;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Minecart;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.entity.Trident;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockDispenseEvent;
import org.bukkit.event.block.BlockPistonExtendEvent;
import org.bukkit.event.block.BlockPistonRetractEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.CreatureSpawnEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.bukkit.event.entity.EntityPortalEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.player.PlayerArmorStandManipulateEvent;
import org.bukkit.event.player.PlayerInteractAtEntityEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.event.world.ChunkLoadEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.BlockStateMeta;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.util.BlockIterator;
import org.bukkit.util.Vector;
import org.spigotmc.event.entity.EntityDismountEvent;
import org.spigotmc.event.entity.EntityMountEvent;

public class EventListener implements Listener {
	
	/**
	 * Unit offsets from a dispenser to the block it faces, one per axis-aligned face;
	 * protectVehiclesFromDispenser returns early for any facing missing from this map.
	 */
	private static HashMap<BlockFace, Vector> dispenserDirections = new HashMap<BlockFace, Vector>();
	/**
	 * Name prefixes that mark an armor stand as a vehicle main or part stand, tested with
	 * startsWith by isVehicleName and the piston handlers. The trailing ';' keeps prefixes apart:
	 * "CarPart;x" starts with "CarPart;" but not with "Car;", and "Helicopter" matches nothing
	 * because it lacks "Heli;". Handlers using this list recognise only these strings, whereas
	 * other handlers build their prefixes from VehicleType names.
	 */
	private static String[] vehiclePartsNames = {"BikePart;", "Bike;", "Car;", "CarPart;",
			"Train;", "TrainPart;", "Raft;", "RaftPart;", "Plane;", "PlanePart;", 
			"Para;", "ParaPart;", "Heli;", "HeliPart;", "Tank;", "TankPart;", 
			"Subma;", "SubmaPart;", "Broom;", "BroomPart;", "HBike;", "HBikePart;", 
			"SBike;", "SBikePart;", "RCar;", "RCarPart;", "Drill;", "DrillPart;", 
			"Tractor;", "TractorPart;", "Mecha;", "MechaPart;"};
	
	/**
	 * Static and shared by every instance; onJoin treats the empty string as "no message".
	 */
	public static String joinMessage = "";
	
	/**
	 * Runs once when the class loads, so the direction table is filled before any handler can
	 * fire.
	 */
	static
	{
		dispenserDirections.put(BlockFace.UP, new Vector(0,1,0));
		dispenserDirections.put(BlockFace.DOWN, new Vector(0,-1,0));
		dispenserDirections.put(BlockFace.NORTH, new Vector(0,0,-1));
		dispenserDirections.put(BlockFace.WEST, new Vector(-1,0,0));
		dispenserDirections.put(BlockFace.EAST, new Vector(1,0,0));
		dispenserDirections.put(BlockFace.SOUTH, new Vector(0,0,1));
	}
	
	
	/**
	 * Reflection.checkServerInternals runs once per listener built, and any exception it throws is
	 * swallowed so construction still succeeds. The plugin argument is not kept; handlers fetch it
	 * again through VehiclesMain.getPlugin().
	 */
	public EventListener(VehiclesMain plugin)
	{
		try
		{
			Reflection.checkServerInternals(plugin);
		}catch(Exception e) {}
	}


	
	/**
	 * Within this listener, decides only whether protectVehiclesFromDispenser looks in front of
	 * the dispenser. Netherite pieces are matched by comparing the enum constant's name as a
	 * string, so no Material constant for them is referenced; a null item counts as not armour.
	 */
	public boolean isArmor(ItemStack item)
	{
		if(item == null)
		{
			return false;
		}
		
		Material type = item.getType();
		if (type == Material.DIAMOND_HELMET ||
            type == Material.DIAMOND_CHESTPLATE ||
            type == Material.DIAMOND_LEGGINGS ||
            type == Material.DIAMOND_BOOTS ||
            type == Material.LEATHER_HELMET ||
            type == Material.LEATHER_CHESTPLATE ||
            type == Material.LEATHER_LEGGINGS ||
            type == Material.LEATHER_BOOTS ||
            type == Material.IRON_HELMET ||
            type == Material.IRON_CHESTPLATE ||
            type == Material.IRON_LEGGINGS ||
            type == Material.IRON_BOOTS ||
            type == Material.GOLDEN_HELMET ||
            type == Material.GOLDEN_CHESTPLATE ||
            type == Material.GOLDEN_LEGGINGS ||
            type == Material.GOLDEN_BOOTS ||
            type == Material.CHAINMAIL_HELMET ||
            type == Material.CHAINMAIL_CHESTPLATE||
            type == Material.CHAINMAIL_LEGGINGS ||
            type == Material.CHAINMAIL_BOOTS ||
            type == Material.TURTLE_HELMET ||
            type.toString().equals("NETHERITE_BOOTS") ||
            type.toString().equals("NETHERITE_CHESTPLATE") ||
            type.toString().equals("NETHERITE_HELMET") ||
            type.toString().equals("NETHERITE_LEGGINGS"))
        {
            return true;
        }
        return false;
	}
	
	
	/**
	 * True when the name begins with any prefix in vehiclePartsNames, checked in order until one
	 * matches. The name must be non-null because startsWith is called on it directly, so every
	 * caller here checks for null first.
	 */
	public boolean isVehicleName(String name)
	{
		for(String pn: vehiclePartsNames)
		{
			if(name.startsWith(pn))
			{
				return true;
			}
		}
		return false;
	}
	
	
	/** The placed vehicle item leaves the hand one at a time. */
	private static ItemStack oneLess(ItemStack item) {
		// Changes the amount on the very stack passed in, not a copy, and returns that same object
		// so callers can hand it straight back to setItemInMainHand or setItemInOffHand; a stack
		// of 1 becomes 0.
		item.setAmount(item.getAmount() - 1);
		return item;
	}
	
	/**
	 * Collects entities of any type whose location is within 1.5 blocks of the given location.
	 * Chunks are found by sampling a 3 by 3 grid of points 5 blocks apart around it, which reaches
	 * every chunk a 1.5-block radius could touch.
	 */
	private ArrayList<Entity> getNearbyEntities(Location location) {
        ArrayList<Entity> entities = new ArrayList<Entity>();
        
        List<Chunk> chunks = new ArrayList<Chunk>();
        for(int i = 0; i < 3; i++)
        {
        	for(int j = 0; j < 3; j++)
        	{
        		// Offsets (i-1)*5 give -5, 0 and 5 on x and z. For a location at x=14 the samples
        		// fall at x=9, 14 and 19, in the chunks spanning 0..15 and 16..31, so both are
        		// scanned.
        		Chunk c = location.clone().add((i-1)*5, 0, (j-1)*5).getChunk();
        		// Neighbouring samples often land in the same chunk; without this check that
        		// chunk's entities would be listed twice.
        		if(!chunks.contains(c))
        		{
        			chunks.add(c);
        		}
        	}
        }
        
        for(Chunk chunk: chunks)
        {
            for (Entity e : chunk.getEntities()) {
            	// Distance is measured to each entity's location, which for an armor stand is its
            	// feet.
            	if(e.getLocation().distance(location) < 1.5)
            	{
            		entities.add(e);
            	}
            }
        }
        return entities;
    }
	
	@EventHandler
	public void onJoin(PlayerJoinEvent event)
	{
		Player player = event.getPlayer();
		// Only operators see the message, and nothing is sent while joinMessage is empty.
		if(!EventListener.joinMessage.equals("") && player.isOp())
		{
			player.sendMessage(EventListener.joinMessage);
		}
	}
	
	/**
	 * At HIGHEST priority, turns a driver's hit on a stand of the vehicle they are driving into a
	 * control input instead of damage. A hit on a part stand is traced to its main stand through
	 * the UUID in the part's name, and only when that stand is the very object returned by
	 * vehicle.getMainStand() does anything change.
	 */
	@EventHandler(priority = EventPriority.HIGHEST)
	public void protectOwnVehicleDamage(EntityDamageByEntityEvent event)
	{
		VehiclesMain plugin = VehiclesMain.getPlugin();
		Entity entity = event.getEntity();
		if ((entity instanceof ArmorStand))
		{
			Entity damager = event.getDamager();
			if(damager instanceof Player)
			{
				// Players who are not driving fall through untouched, so their hits reach the
				// damage handlers as normal.
				Vehicle vehicle = plugin.getPlayerVehicle((Player) damager); 
				if(vehicle == null)
				{
					return;
				}
				
				ArmorStand stand = (ArmorStand)entity;
				boolean isVehicle = false;
				boolean isMainPart = false;
				String cName = stand.getCustomName();
				if(cName == null)
				{
					return;
				}
				// The first type whose "<partName>;" or "<name>;" prefix matches wins; a part
				// prefix marks a part stand, a name prefix the main stand.
				for (VehicleType vt : VehicleType.values())
				{
					if(cName.startsWith(vt.getPartName() + ";"))
					{
						isVehicle = true;
						break;
					}
					if(cName.startsWith(vt.getName() + ";"))
					{
						isVehicle = true;
						isMainPart = true;
						break;
					}
				}
				if (isVehicle)
				{
					String[] split = cName.split(";");
					ArmorStand vehicleStand = null;
					if(!isMainPart)
					{
						try
						{
							// Field 1 of a part stand's name is the main stand's UUID; a name with
							// no such field throws, and the catch below leaves vehicleStand null
							// so the handler returns.
							String mainUUID = split[1];
							// EntityUtils.checkChunks(location, 6) is called before each 8-block
							// stand search in this listener, this one included.
							EntityUtils.checkChunks(stand.getLocation(), 6);
							for (Entity e : stand.getNearbyEntities(8, 8, 8))
				            {
				              if ((e instanceof ArmorStand))
				              {
				                // A candidate matches on either its live UUID or the UUID
				                // EntityUtils has saved on it.
				                if(e.getUniqueId().toString().equals(mainUUID) || EntityUtils.checkSavedUUID(e, mainUUID))
				                {
				                	vehicleStand = (ArmorStand) e;
				                	break;
				                }
				              }
				            }
						}catch(Exception e)
						{
							vehicleStand = null;
						}
							
					}else
					{
						vehicleStand = stand;
					}
					
					if(vehicleStand == null)
					{
						return;
					}
					
					if(vehicle.getMainStand() == vehicleStand) //The driver hitting their own vehicle is a left click, not damage
					{
						// The event is zeroed, not cancelled, so the MONITOR damage handlers still
						// see it; handleDamage then skips vehicle.damage for 0, and the rider
						// share of 0 times the multiplier is 0 too, so nobody is hurt.
						event.setDamage(0D);
						vehicle.onDriverLeftClick();
					}
					
				}
			}
		}
	}
	
	/**
	 * Handles damage that has no entity source. Bukkit delivers an EntityDamageByEntityEvent to
	 * handlers of its parent EntityDamageEvent as well, so by-entity damage is dropped here and
	 * left to damageVehicleByEntity; without that return such a hit would count twice. The
	 * environmental causes in the first list never damage vehicles. A cause passing both filters,
	 * such as BLOCK_EXPLOSION, reaches handleDamage with no damage source.
	 */
	@EventHandler(priority = EventPriority.MONITOR)
	public void damageVehicle(EntityDamageEvent event)
	{
		DamageCause dc = event.getCause();
		if (dc == DamageCause.FIRE || dc == DamageCause.FIRE_TICK || dc == DamageCause.LAVA ||
				dc == DamageCause.VOID || dc == DamageCause.SUFFOCATION || dc == DamageCause.POISON || 
				dc == DamageCause.DROWNING || dc == DamageCause.FALL || dc == DamageCause.CONTACT)
		{
			return;
		}else if(dc == DamageCause.PROJECTILE || dc == DamageCause.ENTITY_ATTACK || event instanceof EntityDamageByEntityEvent)
		{
			return;
		}
		
		Entity entity = event.getEntity();
		if(!(entity instanceof ArmorStand)) return;
		handleDamage(entity, null, event.getDamage());

	}
	
	/**
	 * Ignores the same environmental causes. Like damageVehicle it still runs after
	 * protectFromBreakingVehicles has cancelled the event, because ignoreCancelled keeps its
	 * default of false. The source passed on is the damager itself when it is not a projectile,
	 * the projectile when it has no shooter or a shooter that is not an entity, such as a
	 * dispenser's block source, and otherwise the entity that shot it.
	 */
	@EventHandler(priority = EventPriority.MONITOR)
	public void damageVehicleByEntity(EntityDamageByEntityEvent event)
	{
		DamageCause dc = event.getCause();
		if (dc == DamageCause.FIRE || dc == DamageCause.FIRE_TICK || dc == DamageCause.LAVA ||
				dc == DamageCause.VOID || dc == DamageCause.SUFFOCATION || dc == DamageCause.POISON || 
				dc == DamageCause.DROWNING || dc == DamageCause.FALL || dc == DamageCause.CONTACT)
		{
			return;
		}
		Entity entity = event.getEntity();
		if(!(entity instanceof ArmorStand)) return;
		Entity attacker = event.getDamager();
		
		if(attacker == null)
		{
			handleDamage(entity, null, event.getDamage());
			
		}else if(!(attacker instanceof Projectile))
		{
			handleDamage(entity, attacker, event.getDamage());
		}else
		{
			Projectile proj = (Projectile) attacker;
			if(proj.getShooter() == null)
			{
				handleProjectileDamage(proj, entity, attacker, event.getDamage());
				
			}else
			{
				if( !(proj.getShooter() instanceof Entity) )
				{
					//for Dispenser
					handleProjectileDamage(proj, entity, attacker, event.getDamage());
					
				}else
				{
					
					handleProjectileDamage(proj, entity, (Entity)proj.getShooter(), event.getDamage());

				}
			}
		}
	}
	
	
	
	/**
	 * Applies the hit like any other, then, when removeProjectileOnHit is set, deletes the
	 * projectile; tridents are never removed here.
	 */
	private void handleProjectileDamage(Projectile proj, Entity vehicleStand, Entity attacker, double damage)
	{
		handleDamage(vehicleStand, attacker, damage);
		
		if (VehiclesMain.getPlugin().removeProjectileOnHit)
		{
			if(!(proj instanceof Trident))
			{
				proj.remove();
			}
		}
	}
	
	
	/**
	 * Converts a hit on any stand of a vehicle into Vehicle.damage and optional rider damage, but
	 * only when vehicle health is enabled and the stand bears a vehicle name. Vehicles are looked
	 * up in plugin.damageMap, and a stand whose key is absent is ignored. Any exception is printed
	 * and swallowed so the event carries on.
	 */
	private void handleDamage(Entity vehicleStand, Entity attacker, double damage)
	{
		VehiclesMain plugin = VehiclesMain.getPlugin();
		String customName = vehicleStand.getCustomName();
		if ((customName == null) || 
				(!plugin.vehicleHealthEnabled) || 
				(!isVehicleName(customName))) {
			return;
		}
		try
		{
			String mapKey = "";
			// Part stands carry the key in their own name, field 1, so "CarPart;<uuid>;..." uses
			// <uuid>; a main stand's key is the UUID EntityUtils saved on it.
			if(customName.contains("Part;"))
			{
				mapKey = customName.split(";")[1];
			}else
			{
				mapKey = EntityUtils.getSavedUUID(vehicleStand);
			}
			
			if (plugin.damageMap.containsKey(mapKey))
		    {
				Vehicle vehicle = plugin.damageMap.get(mapKey);
				// A zeroed hit, as left by protectOwnVehicleDamage, does not touch the vehicle.
				if(damage > 0D)
				{
					vehicle.damage(damage);
				}
				if(plugin.transferDamageToRider)
				{
					for(Player p: vehicle.getRidingPlayers())
					{
						// Each riding player takes damage times damageTransferMultiplier: with
						// damage 8 and multiplier 0.5 every rider takes 4, credited to the damage
						// source when there is one.
						double transferDamage = damage * plugin.damageTransferMultiplier;
						if (transferDamage > 0D)
						{
							if(attacker == null)
							{
								p.damage(transferDamage);
							}else
							{
								p.damage(transferDamage, attacker);
							}
							
						}
					}
				}
		    }
		}catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	
	
	/**
	 * Drops a quitting driver's entry from plugin.playerVehicles and then calls dismounted() on
	 * the instance fetched before removal. A player who is not a registered driver but sits on a
	 * stand whose name contains ";SecondSeat" is thrown off that seat instead.
	 */
	@EventHandler 
	public void onQuit(PlayerQuitEvent event) 
	{
		Player player = event.getPlayer();
	    VehiclesMain plugin = VehiclesMain.getPlugin();
	    Entity vehicle = player.getVehicle();
	    if (plugin.playerVehicles.containsKey(player))
	    {
	    	Vehicle playerVehicle = plugin.getPlayerVehicle(player);
	    	plugin.playerVehicles.remove(player);
	    	playerVehicle.dismounted();
	    }else if(vehicle != null)
	    {
	    	if((vehicle instanceof ArmorStand)
				&& (vehicle.getCustomName() != null))
			{
				String cName = vehicle.getCustomName();
				if(cName.contains(";SecondSeat"))
				{
					vehicle.eject(); //Never leave a player riding another seat
				}
			}
	    }
	} 
	
	
	/**
	 * Scans every entity in a newly loaded chunk. Armor stands named exactly "$BOMB$" are deleted.
	 * Stands matched by a "<type name>;" prefix, which excludes part stands, get gravity switched
	 * off through EntityUtils.setGravity unless an entry in plugin.playerVehicles already uses
	 * that same stand object as its main stand.
	 */
	@EventHandler
    public void onChunkLoad(ChunkLoadEvent event)
    {
         for(Entity entity : event.getChunk().getEntities())
         {
        	 if ((entity != null) && ((entity instanceof ArmorStand)) && (entity.getCustomName() != null))
    		 {
        		 	String cName = entity.getCustomName();
        		 	if(cName.equals("$BOMB$"))
        		 	{
        		 		entity.remove();
        		 		continue;
        		 	}
        		 	boolean isVehicle = false;
        		 	for (VehicleType vt : VehicleType.values())
        			{
        				if(cName.startsWith(vt.getName() + ";"))
        				{
        					isVehicle = true;
        					break;
        				}
        			}
        		 	if(!isVehicle) continue;
        		 	
        		 	ArmorStand stand = (ArmorStand) entity;
        		 	
        		 	boolean used = false;
        		 	for(Vehicle playerVehicle: VehiclesMain.getPlugin().playerVehicles.values())
        		 	{
        		 		if(playerVehicle.getMainStand() == stand)
        		 		{
        		 			used = true;
        		 			break;
        		 		}
        		 	}
        		 	if(!used)
        		 	{
        		 		EntityUtils.setGravity(stand, false);
        		 	}
    		 	
    		 }
         }
    }
	
	
	/**
	 * When a player leaves a vehicle stand while keepVehicleMomentum is on and they are still
	 * registered as a driver, their velocity is set to the main stand's velocity one tick later,
	 * after the dismount has gone through. The velocity is cloned at the moment of the event, so
	 * later changes to the stand do not affect it, and the task does nothing if the player has
	 * gone offline.
	 */
	@EventHandler 
	public void keepMomentum(EntityDismountEvent event) 
	{
		final VehiclesMain plugin = VehiclesMain.getPlugin();
		Entity mountEntity = event.getDismounted();
		if( (!(mountEntity instanceof ArmorStand)) )
		{
			return;
		}
		String cName = mountEntity.getCustomName();
		if ((cName == null) || 
				(!plugin.keepVehicleMomentum) || 
				(!isVehicleName(cName)))
		{
			return;
		}
		
		Entity entity = event.getEntity();
		if( !(entity instanceof Player) )
		{
			return;
		}
		final Player player = (Player) entity;
		Vehicle vehicle = plugin.getPlayerVehicle(player);
		if(vehicle == null)
		{
			return;
		}
		final Vector velocity = vehicle.getMainStand().getVelocity().clone();
		
		 Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(VehiclesMain.getPlugin(), new Runnable() 
		    {
		        public void run()
		        {
		        	if(player.isOnline())
		        	{
		        		player.setVelocity(velocity);
		        	}
		        }
		    }, 1L);
	} 
	
	
	/**
	 * At HIGHEST priority, reverses any cancellation made at lower priorities for armor stands
	 * spawned with reason CUSTOM. It applies to every CUSTOM armor stand spawn, not just vehicles.
	 */
	@EventHandler(priority = EventPriority.HIGHEST)
	public void allowVehicleSpawn(CreatureSpawnEvent event)
	{
		Entity entity = event.getEntity();
		if ((entity instanceof ArmorStand)) {
			if(event.getSpawnReason() == CreatureSpawnEvent.SpawnReason.CUSTOM)
			{
				event.setCancelled(false);
			}
		}
	}
	
	
	/**
	 * Cancels a dispense of armour when a vehicle stand is in front of the dispenser. Droppers and
	 * non-armour items pass; the target is the block the dispenser faces, and entities are
	 * gathered within 1.5 blocks of that block's corner location rather than its centre. One named
	 * vehicle stand among them is enough to cancel.
	 */
	@EventHandler
	public void protectVehiclesFromDispenser(BlockDispenseEvent event)
	{
		if (!isArmor(event.getItem())) {
			return;
		}
		if(event.getBlock().getType() != Material.DISPENSER) return;
		Block block = event.getBlock();
		
		// The cast holds because the block type was just checked to be DISPENSER.
		Dispenser dispenser = (Dispenser) event.getBlock().getBlockData();
		if(!dispenserDirections.containsKey(dispenser.getFacing())) return;
		
		Vector dirVector = dispenserDirections.get(dispenser.getFacing());
		
		// Example: facing EAST from (10,64,5) gives block (11,64,5).
		Block facingBlock = block.getLocation().clone().add(dirVector).getBlock();
		
		EntityUtils.checkChunks(facingBlock.getLocation(), 6);
		for (Entity e : getNearbyEntities(facingBlock.getLocation()))
        {
          String cName = e.getCustomName();
          if(cName == null)
          {
              continue;
          }
          boolean isVehicle = isVehicleName(cName);
          
          if (((e instanceof ArmorStand)) && (isVehicle))
          {
             event.setCancelled(true);
          }
        }
	}
	
	
	/**
	 * Cancels mounting when a stand bearing a vehicle name would ride a minecart or boat; any
	 * other mount, or any other rider, is left alone.
	 */
	@EventHandler
	public void protectVehiclesFromMinecarts(EntityMountEvent event)
	{
		Entity entity = event.getEntity();
		if ((entity instanceof ArmorStand)) {
			String cName = entity.getCustomName();
        	if(cName == null)
        	{
        		return;
        	}
        	
			Entity vehicle = event.getMount();
			if ((vehicle instanceof Minecart) || (vehicle instanceof Boat))
			{
				if (isVehicleName(cName))
				{
					event.setCancelled(true);
				}
			}
		}
	}
	
	
	/**
	 * Cancels a piston push when a vehicle stand is near a moved block or near the block directly
	 * in front of the piston. Stands are found with getNearbyStands, within 1.7 blocks of each
	 * block's centre, and names are checked against vehiclePartsNames.
	 */
	@EventHandler(priority = EventPriority.HIGHEST)
	public void protectVehiclesFromPistons1(BlockPistonExtendEvent event)
	{
		List<Block> blockList = new ArrayList<Block>();
		for (Block block : event.getBlocks())
		{
			blockList.add(block);
		}
		BlockFace direction = event.getDirection();
		Block pistonBlock = event.getBlock();
		// Block.getLocation returns a new Location, so adding to it leaves the piston block
		// untouched; a piston at (0,64,0) pushing EAST adds block (1,64,0).
		blockList.add(pistonBlock.getLocation().add(direction.getModX(),direction.getModY(),direction.getModZ()).getBlock());
		
		for (Block block : blockList)
		{			
			for(Entity ent: getNearbyStands(block))
			{
				String cName = ent.getCustomName();
	        	if(cName == null)
	        	{
	        		continue;
	        	}
	        	for (String vehiclePart : vehiclePartsNames)
				{
					if (cName.startsWith(vehiclePart))
					{
						event.setCancelled(true);
						// Leaves only the prefix loop; the outer loops keep scanning, but the
						// cancelled flag stays set.
						break;
					}
				}
			}
		}
	}
	
	   
	   /**
	    * Same check for a retracting piston: the pulled blocks plus the block one step from the
	    * piston in event.getDirection().
	    */
	   @EventHandler(priority = EventPriority.HIGHEST)
		public void protectVehiclesFromPistons2(BlockPistonRetractEvent event)
		{
	        List<Block> blockList = new ArrayList<Block>();
	        for (Block block : event.getBlocks())
	        {
	            blockList.add(block);
	        }
	        BlockFace direction = event.getDirection();
	        Block pistonBlock = event.getBlock();
	        blockList.add(pistonBlock.getLocation().add(direction.getModX(), direction
	                .getModY(), direction.getModZ()).getBlock());

	        for (Block block : blockList)
	        {
	        	for(Entity ent: getNearbyStands(block))
				{
					String cName = ent.getCustomName();
		        	if(cName == null)
		        	{
		        		continue;
		        	}
		        	for (String vehiclePart : vehiclePartsNames)
					{
						if (cName.startsWith(vehiclePart))
						{
							event.setCancelled(true);
							break;
						}
					}
				}
	        }
		}

	   /**
	    * Despite its name it returns entities of every type within 1.7 blocks of the block's
	    * centre, leaving callers to filter by name. Chunks are sampled exactly as in
	    * getNearbyEntities.
	    */
	   private List<Entity> getNearbyStands(Block block)
	   {
		    // The 0.5 offsets move from the block's corner to its centre: block (10,64,3) gives
		    // (10.5,64.5,3.5).
		    Location locationTarget = block.getLocation().clone().add(0.5, 0.5, 0.5);
	        ArrayList<Entity> entities = new ArrayList<Entity>();
	        
	        List<Chunk> chunks = new ArrayList<Chunk>();
	        for(int i = 0; i < 3; i++)
	        {
	        	for(int j = 0; j < 3; j++)
	        	{
	        		Chunk c = locationTarget.clone().add((i-1)*5, 0, (j-1)*5).getChunk();
	        		if(!chunks.contains(c))
	        		{
	        			chunks.add(c);
	        		}
	        	}
	        }
	        
	        for(Chunk chunk: chunks)
	        {
	            for (Entity e : chunk.getEntities()) {
	            	if(e.getLocation().distance(locationTarget) < 1.7)
	            	{
	            		entities.add(e);
	            	}
	            }
	        }
	        
	        return entities;
	   }
	   
	
	//Cancel stand manipulation when interact with vehicles
	  @EventHandler
	  public void protectVehicles(PlayerArmorStandManipulateEvent event)
	  {
		  // Unnamed or differently named stands stay open to manipulation; only names with a
		  // vehicle prefix are blocked.
		  String cName = event.getRightClicked().getCustomName();
		  if(cName == null) return;
		  if(isVehicleName(cName))
		  {
			  event.setCancelled(true);
		  }
	  }
	  
	  //Cancel entity interaction when interact with vehicles
	  @EventHandler(priority = EventPriority.HIGHEST)
	  public void protectVehicles2(PlayerInteractEntityEvent event)
	  {
		  // At HIGHEST priority, cancels the plain right-click on a vehicle stand; mounting and
		  // pickup are driven by onInteractVehicle from PlayerInteractAtEntityEvent.
		  if (!(event.getRightClicked() instanceof ArmorStand)) return;
		  ArmorStand rc = (ArmorStand) event.getRightClicked();
		  String cName = rc.getCustomName();
		  if(cName == null) return;
		  if(isVehicleName(cName))
		  {
			  event.setCancelled(true);
		  }
	  }
	  
	  
	  /**
	   * Cancels every damage event on a stand bearing a vehicle name, so the stand itself never
	   * loses health or breaks; vehicle health is kept by handleDamage through the MONITOR
	   * handlers, which still see the cancelled event. Void damage with a player riding the stand
	   * also removes that player's registered vehicle and its map entry.
	   */
	  @EventHandler
	  public void protectFromBreakingVehicles(EntityDamageEvent event)
	  {
		  VehiclesMain plugin = VehiclesMain.getPlugin();
		  if ((event.getEntity() instanceof ArmorStand))
		  {
			  ArmorStand stand = (ArmorStand) event.getEntity();
			  String cName = stand.getCustomName();
			  if(cName == null) return;
			  if(isVehicleName(cName))
			  {
				  event.setCancelled(true);
				  // Only the first passenger, as returned by the deprecated getPassenger, is
				  // checked.
				  if(stand.getPassenger() instanceof Player)
				  {
					  if (event.getCause() == DamageCause.VOID) 
					  {
						  Player passenger = (Player) stand.getPassenger();
						  if (plugin.playerVehicles.containsKey(passenger))
						  {
							  plugin.playerVehicles.get(passenger).remove();
							  plugin.playerVehicles.remove(passenger);
						  }  
					  }
				  }
			  }
		  }
	  }
	  
	  
	  /**
	   * At LOWEST priority, turns placing a named chest into a ground vehicle. The display name is
	   * compared with every subtype's display name across all types: a GROUND match is taken,
	   * while a WATER or AIR match cancels the placement with a message and the search goes on, so
	   * a name also used by a GROUND subtype can still place. RAILS matches are left to
	   * railsVehiclePlacing, which listens to the same event.
	   */
	  @EventHandler(priority = EventPriority.LOWEST)
	  public void groundVehiclePlacing(BlockPlaceEvent event)
	  {
		ItemStack recipeItem = event.getItemInHand();
		if (recipeItem == null) return;
		if (recipeItem.getType() != Material.CHEST)
		{
		  return;
		}
		if (!recipeItem.hasItemMeta()) return;
		ItemMeta im = recipeItem.getItemMeta();
		if (!im.hasDisplayName()) return;
		String recipeName = im.getDisplayName();
		
		VehiclesMain plugin = VehiclesMain.getPlugin();
		VehicleType vt = null;
		VehicleSubType vst = null;
		
		for (VehicleType vt2 : plugin.vehicleSubTypesMap.keySet()) {
			for (VehicleSubType v : plugin.vehicleSubTypesMap.get(vt2)) {
				if ((v.getDisplayName().equals(recipeName)))
				{
					if (vt2.getPlaceLocation() == PlaceLocation.GROUND)
					{
						vt = vt2;
						vst = v;
						break;
					}else if (vt2.getPlaceLocation() == PlaceLocation.WATER)
					{
						event.setCancelled(true);
						event.getPlayer().sendMessage(plugin.getLang().getValue(vt2.getConfigName().toLowerCase() + "-onlyWater"));
					}else if (vt2.getPlaceLocation() == PlaceLocation.AIR)
					{
						event.setCancelled(true);
						event.getPlayer().sendMessage(plugin.getLang().getValue(vt2.getConfigName().toLowerCase() + "-wrongPlace"));
					}
				}
			}
			if (vst != null) {
			  break;
			}
		}
		// With no GROUND match the event keeps whatever state the loop left: cancelled after a
		// WATER or AIR match, untouched otherwise.
		if (vst == null)
		{
			return;
		}
		 
		Player player = event.getPlayer();
		// Cancelled before the world and permission checks, so a chest that fails them is not
		// placed as a block either.
		event.setCancelled(true);
		// Either the world is listed in allowedWorlds or the player holds
		// "<configName>s.overrideWorld".
		if ((!plugin.allowedWorlds.contains(event.getPlayer().getWorld().getName())) && (!event.getPlayer().hasPermission(vt.getConfigName() + "s.overrideWorld"))) {
			player.sendMessage(plugin.getLang().getValue(vt.getConfigName().toLowerCase() + "-worldDisabled"));
			return;
		}
		if (vst.getPermission() != null && !player.hasPermission(vst.getPermission())) {
			player.sendMessage(plugin.getLang().getValue(vt.getConfigName().toLowerCase() + "-use-nopermission"));
			return;
		}
		 
		Location location = event.getBlock().getLocation().clone();
		 
		// Other plugins can veto placement through VehiclePlaceEvent; when they do, the chest is
		// kept and nothing spawns.
		VehiclePlaceEvent vpe = new VehiclePlaceEvent(player, location, vt, vst.getName());
		Bukkit.getPluginManager().callEvent(vpe);
		if (vpe.isCancelled())
		{
			return;
		}
		 
		// Marks the player as interaction-blocked with the value 20; onInteractVehicle and
		// onVehicleInventoryOpen return early while plugin.hasInteractBlocked is true.
		plugin.blockInteract(player, 20);
		 
		if (event.getHand() == EquipmentSlot.OFF_HAND) 
		{
			// One chest is taken only from the hand that placed it and only if that hand still
			// holds an equal stack; otherwise the method returns and nothing spawns.
			if (player.getInventory().getItemInOffHand().equals(event.getItemInHand()))
			{
				player.getInventory().setItemInOffHand(oneLess(player.getInventory().getItemInOffHand()));
			}else return;
		}
		else 
		{
			if (player.getInventory().getItemInMainHand().equals(event.getItemInHand()))
			{
				player.getInventory().setItemInMainHand(oneLess(player.getInventory().getItemInMainHand()));
			}else return;
		}
		player.updateInventory();
		 
		// The vehicle manager spawns the stands with the player's UUID as owner and returns the
		// main stand that the steps below configure.
		ArmorStand aso = vt.getVehicleManager().spawn(location, player.getUniqueId().toString(), vst.getName());
		
		// Storage contents carried by the chest item are loaded into the new vehicle.
		StorageUtils.loadInventoryIntoArmorStand(aso, recipeItem);
		 
		if (plugin.vehicleHealthEnabled) {
			// Starts at the subtype's full health; a health line in the lore, if present, replaces
			// it below.
			aso.setMaxHealth(vst.getMaxHealth());
			aso.setHealth(vst.getMaxHealth());
			
			try
			{
				for(String lore: recipeItem.getItemMeta().getLore())
				{
					if(lore.startsWith(plugin.getLang().getValue("package-health-prefix")))
					{
						// Takes the text after the "package-health-prefix" string, keeps the part
						// before '/', and turns a comma into a dot: "<prefix>37,5/50" becomes
						// 37.5. Any failure, including absent lore, is ignored and full health
						// stays.
						aso.setHealth(Double.parseDouble(lore.replace(plugin.getLang().getValue("package-health-prefix"), "").split("/")[0].replace(",", ".")));
						break;
					}
				}
			}catch(Exception e){};
		}
		
		if(plugin.fuelEnabled)
		{
			try
			{
				for(String lore: recipeItem.getItemMeta().getLore())
				{
					if(lore.startsWith(plugin.getLang().getValue("package-fuel-prefix")))
					{
						// Same parsing for fuel, but here a failure, such as the item having no
						// lore, sets fuel to 0.
						EntityUtils.setCurrentFuel(aso, Double.parseDouble(lore.replace(plugin.getLang().getValue("package-fuel-prefix"), "").split("/")[0].replace(",", ".")));
						break;
					}
				}
				
			}catch(Exception e)
			{
				EntityUtils.setCurrentFuel(aso, 0D);
			}
		}
	  }
	  
	  
	  /**
	   * At LOWEST priority, places a WATER-type vehicle when a named chest is right-clicked in the
	   * air. Only WATER subtypes are compared and the first match wins; the spawn point is the
	   * first water block along the player's line of sight within 3 blocks.
	   */
	  @EventHandler(priority = EventPriority.LOWEST)
	  public void waterVehiclePlacing(PlayerInteractEvent event) 
	  {
	    if (event.getAction() != Action.RIGHT_CLICK_AIR) return;
	    
	    ItemStack recipeItem = event.getItem();
	    if (recipeItem == null) return;
	    if (recipeItem.getType() != Material.CHEST)
	    {
	      return;
	    }
	    if (!recipeItem.hasItemMeta()) return;
	    ItemMeta im = recipeItem.getItemMeta();
	    if (!im.hasDisplayName()) return;
	    String recipeName = im.getDisplayName();
	    
	    VehiclesMain plugin = VehiclesMain.getPlugin();
	    VehicleType vt = null;
	    VehicleSubType vst = null;
	    
	    for (VehicleType vt2 : plugin.vehicleSubTypesMap.keySet()) {
	      if (vt2.getPlaceLocation() == PlaceLocation.WATER)
	      {
	        for (VehicleSubType v : plugin.vehicleSubTypesMap.get(vt2))
	        {
	          if ((v.getDisplayName().equals(recipeName)))
	          {
	        	  vst = v;
	        	  break;
	          }
	        }
	        if (vst != null) {
	          vt = vt2;
	          break;
	        }
	      }
	    }
	    if (vst == null)
	    {
	      return;
	    }
	    
	    Player player = event.getPlayer();
	    
	    
	    Block block = null;
	    // BlockIterator walks the blocks along the player's view up to a distance of 3; with water
	    // two blocks ahead, that block is chosen.
	    BlockIterator iterator = new BlockIterator(event.getPlayer(), 3);
	    while (iterator.hasNext())
	    {
	      Block bl = iterator.next();
	      if (bl.getType() == Material.WATER)
	      {
	        block = bl;
	        break;
	      }
	    }
	    
	    // With no water in reach the event is left uncancelled, so airVehiclePlacing, which
	    // matches only AIR subtypes, still sees it.
	    if (block == null) {
	      return;
	    }

	    // From here the steps, and the hand, health and fuel rules, match groundVehiclePlacing.
	    event.setCancelled(true);
	    if ((!plugin.allowedWorlds.contains(event.getPlayer().getWorld().getName())) && (!event.getPlayer().hasPermission(vt.getConfigName() + "s.overrideWorld"))) {
	      player.sendMessage(plugin.getLang().getValue(vt.getConfigName().toLowerCase() + "-worldDisabled"));
	      return;
	    }
	    if (vst.getPermission() != null && !player.hasPermission(vst.getPermission()))
	    {
	      player.sendMessage(plugin.getLang().getValue(vt.getConfigName().toLowerCase() + "-use-nopermission"));
	      return;
	    }
	    

	    // The water block's corner location is the spawn point.
	    Location location = block.getLocation().clone();

	    VehiclePlaceEvent vpe = new VehiclePlaceEvent(player, location, vt, vst.getName());
	    Bukkit.getPluginManager().callEvent(vpe);
	    if (vpe.isCancelled())
	    {
	      return;
	    }
	    

	    
	    plugin.blockInteract(player, 20);
	      if (event.getHand() == EquipmentSlot.OFF_HAND) {
	        if (player.getInventory().getItemInOffHand().equals(event.getItem()))
	        {
	          player.getInventory().setItemInOffHand(oneLess(player.getInventory().getItemInOffHand()));
	        }
	        else {
	          return;
	        }
	      }
	      else if (player.getInventory().getItemInMainHand().equals(event.getItem()))
	      {
	        player.getInventory().setItemInMainHand(oneLess(player.getInventory().getItemInMainHand()));
	      }
	      else {
	        return;
	      }
	      player.updateInventory();
	    

	    
	    ArmorStand aso = vt.getVehicleManager().spawn(location, player.getUniqueId().toString(), vst.getName());
	    StorageUtils.loadInventoryIntoArmorStand(aso, recipeItem);
	    
	    
	    if (plugin.vehicleHealthEnabled)
	    {
	      aso.setMaxHealth(vst.getMaxHealth());
	      aso.setHealth(vst.getMaxHealth());
	      
	      try
	      {
	        for(String lore: recipeItem.getItemMeta().getLore())
	        {
	          if(lore.startsWith(plugin.getLang().getValue("package-health-prefix")))
	          {
	            aso.setHealth(Double.parseDouble(lore.replace(plugin.getLang().getValue("package-health-prefix"), "").split("/")[0].replace(",", ".")));
	            break;
	          }
	        }
	      }catch(Exception e){};
	    }
	    
	    if(plugin.fuelEnabled)
	    {
	      try
	      {
	        for(String lore: recipeItem.getItemMeta().getLore())
	        {
	          if(lore.startsWith(plugin.getLang().getValue("package-fuel-prefix")))
	          {
	            EntityUtils.setCurrentFuel(aso, Double.parseDouble(lore.replace(plugin.getLang().getValue("package-fuel-prefix"), "").split("/")[0].replace(",", ".")));
	            break;
	          }
	        }
	        
	      }catch(Exception e)
	      {
	        EntityUtils.setCurrentFuel(aso, 0D);
	      }
	    }
	  }
	  
	  
	  /**
	   * At LOWEST priority, places a RAILS-type vehicle from a named chest; only RAILS subtypes
	   * are compared and the first match is used. The vanilla placement is cancelled before any
	   * check, and the block directly under the spot where the chest would go must be a plain,
	   * activator, detector or powered rail.
	   */
	  @EventHandler(priority = EventPriority.LOWEST)
	  public void railsVehiclePlacing(BlockPlaceEvent event)
	  {
	    ItemStack recipeItem = event.getItemInHand();
	    if (recipeItem == null) return;
	    if (recipeItem.getType() != Material.CHEST)
	    {
	      return;
	    }
	    if (!recipeItem.hasItemMeta()) return;
	    ItemMeta im = recipeItem.getItemMeta();
	    if (!im.hasDisplayName()) return;
	    String recipeName = im.getDisplayName();
	    
	    
	    VehiclesMain plugin = VehiclesMain.getPlugin();
	    VehicleType vt = null;
	    VehicleSubType vst = null;
	    
	    for (VehicleType vt2 : plugin.vehicleSubTypesMap.keySet()) {
	      if (vt2.getPlaceLocation() == PlaceLocation.RAILS)
	      {
	    	  for (VehicleSubType v : plugin.vehicleSubTypesMap.get(vt2))
	    	  {
	    		  if ((v.getDisplayName().equals(recipeName)))
	    		  {
	    			  vst = v;
	    			  break;
	    		  }
	    	  }
	    	  if (vst != null) {
	    		  vt = vt2;
	    		  break;
	    	  }
	      }
	    }
	    if (vst == null)
	    {
	      return;
	    }
	    
	    Player player = event.getPlayer();

	    event.setCancelled(true);
	    if ((!plugin.allowedWorlds.contains(event.getPlayer().getWorld().getName())) && (!event.getPlayer().hasPermission(vt.getConfigName() + "s.overrideWorld"))) {
	      player.sendMessage(plugin.getLang().getValue(vt.getConfigName().toLowerCase() + "-worldDisabled"));
	      return;
	    }
	    if (vst.getPermission() != null && !player.hasPermission(vst.getPermission()))
	    {
	      player.sendMessage(plugin.getLang().getValue(vt.getConfigName().toLowerCase() + "-use-nopermission"));
	      return;
	    }
	    
	    
	    
	    Location location = event.getBlock().getLocation().clone();
	     
	     // Example: a chest placed at y=65 checks the block at y=64.
	     Block block = location.clone().subtract(0D, 1D, 0D).getBlock();
    	 
    	 if ((block.getType() != Material.RAIL) && 
    	          (block.getType() != Material.ACTIVATOR_RAIL) && 
    	          (block.getType() != Material.DETECTOR_RAIL) && 
    	          (block.getType() != Material.POWERED_RAIL))
    	        {
    	          // The chest placement is already cancelled, so on this message the item simply
    	          // stays in hand.
    	          player.sendMessage(plugin.getLang().getValue(vt.getConfigName().toLowerCase() + "-useOnRails"));
    	          return;
    	        }

	     
	     // The rail check comes first, so VehiclePlaceEvent listeners only see placements on
	     // rails.
	     VehiclePlaceEvent vpe = new VehiclePlaceEvent(player, location, vt, vst.getName());
	     Bukkit.getPluginManager().callEvent(vpe);
	     if (vpe.isCancelled())
	     {
	       return;
	     }
	     

	     
	     plugin.blockInteract(player, 20);
	     
	     if (event.getHand() == EquipmentSlot.OFF_HAND) {
	       if (player.getInventory().getItemInOffHand().equals(event.getItemInHand()))
	       {
	         player.getInventory().setItemInOffHand(oneLess(player.getInventory().getItemInOffHand()));
	       }
	       else {
	         return;
	       }
	     }
	     else if (player.getInventory().getItemInMainHand().equals(event.getItemInHand()))
	     {
	       player.getInventory().setItemInMainHand(oneLess(player.getInventory().getItemInMainHand()));
	     }
	     else {
	       return;
	     }
	     
	     player.updateInventory();
	     
	     ArmorStand aso = vt.getVehicleManager().spawn(location, player.getUniqueId().toString(), vst.getName());
	     StorageUtils.loadInventoryIntoArmorStand(aso, recipeItem);
	     
	     if (plugin.vehicleHealthEnabled) {
	       aso.setMaxHealth(vst.getMaxHealth());
	       aso.setHealth(vst.getMaxHealth());
	       
	       try
	       {
	         for(String lore: recipeItem.getItemMeta().getLore())
	         {
	           if(lore.startsWith(plugin.getLang().getValue("package-health-prefix")))
	           {
	             aso.setHealth(Double.parseDouble(lore.replace(plugin.getLang().getValue("package-health-prefix"), "").split("/")[0].replace(",", ".")));
	             break;
	           }
	         }
	       }catch(Exception e){};
	     }
	     
	     if(plugin.fuelEnabled)
	     {
	       try
	       {
	         for(String lore: recipeItem.getItemMeta().getLore())
	         {
	           if(lore.startsWith(plugin.getLang().getValue("package-fuel-prefix")))
	           {
	             EntityUtils.setCurrentFuel(aso, Double.parseDouble(lore.replace(plugin.getLang().getValue("package-fuel-prefix"), "").split("/")[0].replace(",", ".")));
	             break;
	           }
	         }
	         
	       }catch(Exception e)
	       {
	         EntityUtils.setCurrentFuel(aso, 0D);
	       }
	     }
	  }
	  
	  
	  /**
	   * At LOWEST priority, places an AIR-type vehicle from a named chest right-clicked in the
	   * air, at the player's own location. Unlike the other placing handlers it loads no storage
	   * from the item, and for types whose getMountOnPlace is true it seats the player 6 ticks
	   * later.
	   */
	  @EventHandler(priority = EventPriority.LOWEST)
	  public void airVehiclePlacing(PlayerInteractEvent event)
	  {
	    if (event.getAction() != Action.RIGHT_CLICK_AIR) return;
	    
	    ItemStack recipeItem = event.getItem();
	    if (recipeItem == null) return;
	    if (recipeItem.getType() != Material.CHEST)
	    {
	      return;
	    }
	    if (!recipeItem.hasItemMeta()) return;
	    ItemMeta im = recipeItem.getItemMeta();
	    if (!im.hasDisplayName()) return;
	    String recipeName = im.getDisplayName();
	        
	    VehiclesMain plugin = VehiclesMain.getPlugin();
	    VehicleType vt = null;
	    VehicleSubType vst = null;
	    
	    for (VehicleType vt2 : plugin.vehicleSubTypesMap.keySet()) {
	      if (vt2.getPlaceLocation() == PlaceLocation.AIR)
	      {
	        for (VehicleSubType v : plugin.vehicleSubTypesMap.get(vt2))
	        {
	          if ((v.getDisplayName().equals(recipeName)))
	          {
	            vst = v;
	            break;
	          }
	        }
	        if (vst != null) {
	          vt = vt2;
	          break;
	        }
	      }
	    }
	    if (vst == null)
	    {
	      return;
	    }	    
	    
	    Player player = event.getPlayer();
	    
	    // Cancelled as soon as an AIR subtype matches; there is no terrain check.
	    event.setCancelled(true);
	    if ((!plugin.allowedWorlds.contains(event.getPlayer().getWorld().getName())) && (!event.getPlayer().hasPermission(vt.getConfigName() + "s.overrideWorld"))) {
	      player.sendMessage(plugin.getLang().getValue(vt.getConfigName().toLowerCase() + "-worldDisabled"));
	      return;
	    }
	    if (vst.getPermission() != null && !player.hasPermission(vst.getPermission()))
	    {
	      player.sendMessage(plugin.getLang().getValue(vt.getConfigName().toLowerCase() + "-use-nopermission"));
	      return;
	    }
	    
	    // The player's full location, yaw and pitch included, is the spawn point.
	    Location location = event.getPlayer().getLocation().clone();
	    

	    
	    
	    VehiclePlaceEvent vpe = new VehiclePlaceEvent(player, location, vt, vst.getName());
	    Bukkit.getPluginManager().callEvent(vpe);
	    if (vpe.isCancelled())
	    {
	      return;
	    }
	    

	    
	    plugin.blockInteract(player, 20);
	      if (event.getHand() == EquipmentSlot.OFF_HAND) {
	        if (player.getInventory().getItemInOffHand().equals(event.getItem()))
	        {
	          player.getInventory().setItemInOffHand(oneLess(player.getInventory().getItemInOffHand()));
	        }
	        else {
	          return;
	        }
	      }
	      else if (player.getInventory().getItemInMainHand().equals(event.getItem()))
	      {
	        player.getInventory().setItemInMainHand(oneLess(player.getInventory().getItemInMainHand()));
	      }
	      else {
	        return;
	      }
	      player.updateInventory();
	          
	    
	    ArmorStand aso = vt.getVehicleManager().spawn(location, event.getPlayer().getUniqueId().toString(), vst.getName());
	         
	    if (plugin.vehicleHealthEnabled) {
	      aso.setMaxHealth(vst.getMaxHealth());
	      aso.setHealth(vst.getMaxHealth());
	      
	      try
	      {
	        for(String lore: recipeItem.getItemMeta().getLore())
	        {
	          if(lore.startsWith(plugin.getLang().getValue("package-health-prefix")))
	          {
	            aso.setHealth(Double.parseDouble(lore.replace(plugin.getLang().getValue("package-health-prefix"), "").split("/")[0].replace(",", ".")));
	            break;
	          }
	        }
	      }catch(Exception e){};
	    }
	    
	    if(plugin.fuelEnabled)
	    {
	      try
	      {
	        for(String lore: recipeItem.getItemMeta().getLore())
	        {
	          if(lore.startsWith(plugin.getLang().getValue("package-fuel-prefix")))
	          {
	            EntityUtils.setCurrentFuel(aso, Double.parseDouble(lore.replace(plugin.getLang().getValue("package-fuel-prefix"), "").split("/")[0].replace(",", ".")));
	            break;
	          }
	        }
	        
	      }catch(Exception e)
	      {
	        EntityUtils.setCurrentFuel(aso, 0D);
	      }
	    }
	    
	    
	    // Six ticks after spawning, looks up the seat stand from field 3 of the main name and the
	    // movement stand from field 4, plus part stands whose name field 1 equals the main stand's
	    // live UUID, and seats the player if the seat is free. Only PARACHUTE then builds and
	    // registers a Vehicle, with the flag true and the player's current yaw; any other type
	    // just seats the player. Every error inside the task is swallowed.
	    if (vt.getMountOnPlace())
	    {
	      // vt and vst are assigned in the search loop and so are not effectively final; these
	      // final copies let the anonymous Runnable capture them.
	      final VehicleType finalVT = vt;
	      final VehicleSubType finalVST = vst;
	      final ArmorStand mainStand = aso;
	      Bukkit.getScheduler().scheduleSyncDelayedTask(VehiclesMain.getPlugin(), new Runnable() 
	      {
	        public void run()
	        {
	          // mainStand was captured right after spawning; beyond that, the task checks only
	          // that the player is still online.
	          if ((player.isOnline()) && 
	            (mainStand != null))
	          {
	            try
	            {
	              String customName = mainStand.getCustomName();
	              String[] split = customName.split(";");
	              String pilotUUID = split[3];
	              ArmorStand pilot = null;
	              EntityUtils.checkChunks(mainStand.getLocation(), 6);
	              for (Entity e : mainStand.getNearbyEntities(8, 8, 8))
	              {
	                if (((e instanceof ArmorStand)) && (e.getUniqueId().toString().equals(pilotUUID)))
	                {
	                	pilot = (ArmorStand) e;
	                	break;
	                }
	              }
	              if(pilot == null) return;
	              if(pilot.getPassenger() != null) return; //Seat already taken
	                
	              String movilityUUID = split[4];
	              ArmorStand movilityStand = null;
	              ArrayList<ArmorStand> partStands = new ArrayList<ArmorStand>();
	              EntityUtils.checkChunks(mainStand.getLocation(), 6);
	              for (Entity e : mainStand.getNearbyEntities(8, 8, 8))
	              {
	                if ((e instanceof ArmorStand))
	                {
	                  if(e.getUniqueId().toString().equals(movilityUUID))
	                  {
	                    movilityStand = (ArmorStand) e;
	                    partStands.add((ArmorStand) e);
	                  }else if(e.getCustomName() != null)
	                  {
	                    if(e.getCustomName().startsWith(finalVT.getPartName() + ";"))
	                    {
	                      String pcName =  e.getCustomName();
	                      try
	                      {
	                        String mainUUID = pcName.split(";")[1];
	                        if(mainUUID.equals(mainStand.getUniqueId().toString()))
	                        {
	                          partStands.add((ArmorStand) e);
	                        }
	                      }catch(Exception ex){};
	                    }
	                  }
	                }
	              }
	              
	              pilot.setPassenger(player);
	              
	              
	              if(finalVT == VehicleType.PARACHUTE)
	              {
	                EntityUtils.setCanTick(mainStand);
	                Parachute parachute = new Parachute(mainStand, pilot, movilityStand, partStands, player, (ParachuteType) finalVST, true, player.getLocation().getYaw());
	                plugin.playerVehicles.put(player, parachute);
	              }
	              
	            }
	            catch (Exception e) {}
	          }
	        }
	      }, 6L);
	    }
	  }
	  
	  
	  /**
	   * When a registered driver dies and removeOnRiderDieMap is true for the vehicle's type,
	   * removes the vehicle and its map entry, but only for the owner in field 2 of the main name
	   * or a player with "<configName>s.overrideOwner". The map is expected to hold an entry for
	   * each type that reaches here, since its value is unboxed directly.
	   */
	  @EventHandler
	  public void onDeathVehicle(PlayerDeathEvent event)
	  {
	    Player player = event.getEntity();
	    VehiclesMain plugin = VehiclesMain.getPlugin();
	    if (plugin.playerVehicles.containsKey(player))
	    {
	    	Vehicle vehicle = plugin.playerVehicles.get(player);
	      if (plugin.removeOnRiderDieMap.get(vehicle.getType()).booleanValue())
	      {
	        try
	        {
	          ArmorStand mainStand = vehicle.getMainStand();
	          String customName = mainStand.getCustomName();
	          String[] split = customName.split(";");
	          if ((player.getUniqueId().toString().equals(split[2])) || (player.hasPermission(vehicle.getType().getConfigName() + "s.overrideOwner")))
	          {
	        	  plugin.playerVehicles.get(player).remove();
	        	  plugin.playerVehicles.remove(player);
	          }
	        }catch(Exception e) {}
	      }
	    }
	  }

	  
	  /**
	   * At LOWEST priority, handles a right-click on a vehicle stand. In order it hands a driver's
	   * click on their own vehicle to onDriverRightClick, resolves the main stand and its seat,
	   * may move the clicker into a free second seat, checks ownership, and then either packs the
	   * vehicle into an item when sneaking or seats the player and registers a new Vehicle.
	   * Exceptions after the seat search begins are printed and end the click.
	   */
	  @EventHandler(priority = EventPriority.LOWEST)
	  public void onInteractVehicle(PlayerInteractAtEntityEvent event)
	  {
	    Player player = event.getPlayer();
	    if (!(event.getRightClicked() instanceof ArmorStand)) return;
	    if (player.getGameMode() == GameMode.SPECTATOR) return;
	    if (event.getRightClicked().isDead()) return;
	    ArmorStand rc = (ArmorStand) event.getRightClicked();

	    String cName = rc.getCustomName();
	    if(cName == null) return;
	    boolean isVehicle = false;
	    VehicleType vehicleType = null;
	    boolean isMain = false;
	    for (VehicleType vt : VehicleType.values())
      {
        if(cName.startsWith(vt.getPartName() + ";"))
        {
          isVehicle = true;
          vehicleType = vt;
          break;
        }
        if(cName.startsWith(vt.getName() + ";"))
        {
          isVehicle = true;
          isMain = true;
          vehicleType = vt;
          break;
        }
      }
      if(!isVehicle) return;
	    
	    VehiclesMain plugin = VehiclesMain.getPlugin();
	    // While an interaction block set earlier, here or by a placing handler, is active, the
	    // click is ignored.
	    if (plugin.hasInteractBlocked(player)) return;
	    Vehicle pv = plugin.getPlayerVehicle(player);

	    if(pv != null)
	    {
	    	// A driver's click blocks further interaction for the time their vehicle reports.
	    	plugin.blockInteract(player, pv.getInteractBlockingTime());
	    }

	    
	    String ownerUUID = null;
	    String[] split = cName.split(";");
	    
	    String pilotUUID = "";
	    String standUUID = "";
	    

	    if (pv != null)
	    {
	      pilotUUID = EntityUtils.getSavedUUID(pv.getMainStand());
	    }
	    

	    standUUID = EntityUtils.getSavedUUID(rc);
	    
	    

	    // The driver's own vehicle is recognised when the types agree and either the clicked main
	    // stand carries the same saved UUID as the driven main stand, or a clicked part's field 1
	    // equals that saved UUID.
	    if ((pv != null) && (pv.getType() == vehicleType) && (((isMain) && (pilotUUID != null) && (standUUID != null) && (pilotUUID.equals(standUUID))) || ((pilotUUID != null) && (split[1].equals(pilotUUID)))))
	    {
	    	pv.onDriverRightClick();
	      return;
	    }
	    ArmorStand mainStand = null;
	    // As in protectOwnVehicleDamage, a part stand is traced to its main stand within 8 blocks.
	    if (!isMain) {
	     try
	     {
	       String mainUUID = split[1];
	       EntityUtils.checkChunks(rc.getLocation(), 6);
	        for (Entity e : rc.getNearbyEntities(8, 8, 8))
	        {
	         if ((e instanceof ArmorStand))
	          if ((e.getUniqueId().toString().equals(mainUUID)) || (EntityUtils.checkSavedUUID(e, mainUUID))) {
	              mainStand = (ArmorStand) e;
	              break;
	          }
	        }
	      }catch(Exception e)
	      {
	        mainStand = null;
	      }
	    }
	    else {
	      mainStand = rc; 
	    }
	    if (mainStand == null) {
	      return;
	    }
	    
	      


	      ArmorStand seatStand = null;
	      try {
	        // From here split holds the main stand's name: field 1 subtype, 2 owner, 3 seat UUID,
	        // 4 movement-stand UUID.
	        split = mainStand.getCustomName().split(";");
	        ownerUUID = split[2];	 
	    	Player clicker = event.getPlayer();
	        String seatUUID;
	        
	        // A main name with three fields or fewer has no seat, so the click is ignored.
	        if (split.length > 3)
	        {
	          seatUUID = split[3];
	          EntityUtils.checkChunks(mainStand.getLocation(), 6);
	          for (Entity e : mainStand.getNearbyEntities(8, 8, 8))
	          {
	            if ((e instanceof ArmorStand))
	            {
	              if ((e.getUniqueId().toString().equals(seatUUID)) || 
	                (EntityUtils.checkSavedUUID(e, seatUUID)))
	              {
	            	  seatStand = (ArmorStand) e;
	            	  break;
	              }
	            }
	          }
	        }
	       
	        if (seatStand == null) {
	          return;
	        }
	        
	        // With the seat taken by someone else who drives a Bike, Car or Plane, the clicker
	        // goes into that vehicle's empty second seat if there is one; in every case an
	        // occupied seat ends the click here.
	        if (seatStand.getPassenger() != null)
	        {	 
	          if (event.getPlayer() != seatStand.getPassenger())
	          {
	            
	            if ((plugin.playerVehicles.containsKey(seatStand.getPassenger())))
	            {
	            	Vehicle pv2 = plugin.playerVehicles.get(seatStand.getPassenger());
	              
	              if ((pv2 instanceof Bike))
	              {	                
	            	  Bike bike = (Bike) pv2;
	                if (bike.getSecondSeatStand() != null && bike.getSecondSeatStand().getPassenger() == null)
	                {
	                  bike.getSecondSeatStand().setPassenger(event.getPlayer());
	                }
	                
	              }else if ((pv2 instanceof Car))
	              {
	            	  Car car = (Car) pv2;
	                if (car.getSecondSeatStand() != null && car.getSecondSeatStand().getPassenger() == null)
	                {
	                  car.getSecondSeatStand().setPassenger(event.getPlayer());
	                }
	                
	              }else if ((pv2 instanceof Plane))
	              {
	            	  Plane plane = (Plane) pv2;
	                if (plane.getSecondSeatStand() != null && plane.getSecondSeatStand().getPassenger() == null)
	                {
	                  plane.getSecondSeatStand().setPassenger(event.getPlayer());
	                }
	              }
	            }
	          }
	          return;
	        }
	        

	        String subType = split[1];
	        boolean overridePickup = false;
	        // Sneaking is a pickup attempt: listeners can cancel it or grant an override through
	        // VehiclePickupEvent, whose location is the block the main stand is in.
	        if ((event.getPlayer().isSneaking()) && (seatStand.getPassenger() == null)) {
	        	VehiclePickupEvent pe = new VehiclePickupEvent(event.getPlayer(), ownerUUID, mainStand.getLocation().getBlock().getLocation(), subType, vehicleType);
	        	Bukkit.getPluginManager().callEvent(pe);
	          if (pe.isCancelled()) {
	            return;
	          }
	          if(pe.isOverridePermissionEnabled()) overridePickup = true;
	        }
	        
	        //The ride override only allows riding, not picking up
	        if ((!overridePickup) && (!clicker.getUniqueId().toString().equals(ownerUUID)) && 
	          (!event.getPlayer().hasPermission(vehicleType.getConfigName() + "s.overrideOwner")) &&
	          ((!event.getPlayer().hasPermission(vehicleType.getConfigName() + "s.overrideOwner.ride")) || (event.getPlayer().isSneaking())))
	        {
	          // Reached only when no override applies: a non-owner holding only the ".ride"
	          // permission gets here when sneaking, to pick up, but may ride when standing, while
	          // "overrideOwner" allows both.
	          event.getPlayer().sendMessage(plugin.getLang().getValue(vehicleType.getConfigName().toLowerCase() + "-notYours"));
	          return;
	        }
	          
	        
	        if (seatStand.getPassenger() == null) {
	        	ArmorStand movilityStand = null;
	        	ArrayList<ArmorStand> partStands = new ArrayList<ArmorStand>();
                // A missing field 4 throws here and is printed by the outer catch.
                String movilityUUID = split[4];
                EntityUtils.checkChunks(mainStand.getLocation(), 6);
                String mainSavedUUID = mainStand.getUniqueId().toString();
                String tempUUID = EntityUtils.getSavedUUID(mainStand);
                // Part names are compared with the main stand's saved UUID when EntityUtils
                // returns one, else with its live UUID.
                if(tempUUID != null) mainSavedUUID = tempUUID;

                for (Entity e : mainStand.getNearbyEntities(8, 8, 8))
                {
                   
                  if ((e instanceof ArmorStand)) 
                  {	
                	  // The movement stand is added to partStands as well, so pickup removes it
                	  // with the rest and the Vehicle receives it in both arguments.
                	  if( (e.getUniqueId().toString().equals(movilityUUID)) || (EntityUtils.checkSavedUUID(e, movilityUUID)) )
                	  {
                		  movilityStand = (ArmorStand) e;
                		  partStands.add((ArmorStand) e);
                		  
                	  }else if(e.getCustomName() != null)
	                  {
	                    if(e.getCustomName().startsWith(vehicleType.getPartName() + ";"))
	                    {
	                      String pcName =  e.getCustomName();
	                      try
	                      {
	                        String mainUUID = pcName.split(";")[1];
	                        if(mainUUID.equals(mainSavedUUID))
	                        {
	                          partStands.add((ArmorStand) e);
	                        }
	                      }catch(Exception ex){};
	                    }
	                  }
                  }
                }
	        	
	          if (event.getPlayer().isSneaking())
	          {
	        	  // Pickup removes every collected part with a burst of crit particles, then the
	        	  // seat; health is read before the main stand goes.
	        	  for (ArmorStand as : partStands) {
	        		  as.getWorld().spawnParticle(Particle.CRIT, as.getLocation(), 10);
	        		  as.remove();
	        	  }
	        	
	            seatStand.remove();	            

				double health = mainStand.getHealth();
	            // Inventories the inventory manager holds for this stand are deleted before the
	            // item is built.
	            plugin.getInventoryManager().deleteAllForArmorStand(mainStand);
	            
	            double fuel = 0D;
				VehicleSubType vst = plugin.vehicleSubTypeFromString(vehicleType, subType);				
				// An unknown subtype removes the main stand with no item given back.
				if(vst == null)
				{
					mainStand.remove();
					return;
				}
				if(vehicleType.getUsesFuel())
				{
					fuel = EntityUtils.getCurrentFuel(mainStand, vst);		
				}
				
				// Storage rides in a shulker box in the main stand's leggings slot; with none
				// there, a fresh empty box yields no items.
				ItemStack storageItem = mainStand.getEquipment().getLeggings();
				if(storageItem == null || storageItem.getType() != Material.SHULKER_BOX)
				{
					storageItem = new ItemStack(Material.SHULKER_BOX, 1);
				}
				BlockStateMeta blockStateMeta = (BlockStateMeta)storageItem.getItemMeta();
				ShulkerBox box = (ShulkerBox)blockStateMeta.getBlockState();
				ItemStack[] items = box.getInventory().getContents();
	            
	            mainStand.remove();
	            
	            // With both health and fuel disabled the item is given without those values.
	            if ((!plugin.vehicleHealthEnabled) && (!plugin.fuelEnabled))
	            {
	                vehicleType.getVehicleManager().giveItem(clicker, subType, items);
	                return;
	            }
	            
	            vehicleType.getVehicleManager().giveItem(clicker, subType, health, fuel, items);
	          }
	          else
	          {
	        	  	  // The enter event is fired before the subtype is checked for null, so
	        	  	  // listeners may receive a null subtype.
	        	  	  VehicleSubType vsb = plugin.vehicleSubTypeFromString(vehicleType, subType);
	        	  	  VehicleEnterEvent enterEvent = new VehicleEnterEvent(event.getPlayer(), vsb, vehicleType, mainStand);
	          	  	  Bukkit.getPluginManager().callEvent(enterEvent);
	          	  	  if(enterEvent.isCancelled())
	          	  	  {
	          	  		  return;
	          	  	  }
	          	  	  
		              if(vsb == null) return;
		              // The player is seated before the concrete Vehicle is built, and
		              // EntityUtils.setCanTick is applied to the main stand first.
		              seatStand.setPassenger(event.getPlayer());
		              

		              
		              EntityUtils.setCanTick(mainStand);

		              Object vehicleInstance = null;
		              // Each type gets its own class with the subtype cast to the matching type
		              // class; a parachute entered this way gets the flag false and yaw 0, unlike
		              // one mounted on placement.
		              switch (vehicleType)
		              {
		              case BIKE: 
		            	  vehicleInstance = new Bike(mainStand, seatStand, movilityStand, partStands, event.getPlayer(), (BikeType) vsb);
		            	  break;
		              case BROOM: 
		            	  vehicleInstance = new Broom(mainStand, seatStand, movilityStand, partStands, event.getPlayer(), (BroomType) vsb);
		            	  break;
		              case CAR: 
		            	  vehicleInstance = new Car(mainStand, seatStand, movilityStand, partStands, event.getPlayer(), (CarType) vsb);
		            	  break;
		              case HELICOPTER: 
		            	  vehicleInstance = new Helicopter(mainStand, seatStand, movilityStand, partStands, event.getPlayer(), (HelicopterType) vsb);
		            	  break;
		              case PARACHUTE: 
		            	  vehicleInstance = new Parachute(mainStand, seatStand, movilityStand, partStands, event.getPlayer(), (ParachuteType) vsb, false, 0F);
		            	  break;
		              case PLANE: 
		            	  vehicleInstance = new Plane(mainStand, seatStand, movilityStand, partStands, event.getPlayer(), (PlaneType) vsb);
		            	  break;
		              case RAFT: 
		            	  vehicleInstance = new Raft(mainStand, seatStand, movilityStand, partStands, event.getPlayer(), (RaftType) vsb);
		            	  break;
		              case SUBMARINE: 
		            	  vehicleInstance = new Submarine(mainStand, seatStand, movilityStand, partStands, event.getPlayer(), (SubmarineType) vsb);
		            	  break;
		              case TANK: 
		            	  vehicleInstance = new Tank(mainStand, seatStand, movilityStand, partStands, event.getPlayer(), (TankType) vsb);
		            	  break;
		              case TRAIN: 
		            	  vehicleInstance = new Train(mainStand, seatStand, movilityStand, partStands, event.getPlayer(), (TrainType) vsb);
		            	  break;
		              case HOVER_BIKE: 
		            	  vehicleInstance = new HoverBike(mainStand, seatStand, movilityStand, partStands, event.getPlayer(), (HoverBikeType) vsb);
		            	  break;
		              case SPORT_BIKE: 
		            	  vehicleInstance = new SportBike(mainStand, seatStand, movilityStand, partStands, event.getPlayer(), (SportBikeType) vsb);
		            	  break;
		              case RACING_CAR: 
		            	  vehicleInstance = new RacingCar(mainStand, seatStand, movilityStand, partStands, event.getPlayer(), (RacingCarType) vsb);
		            	  break;
		              case DRILL: 
		            	  vehicleInstance = new Drill(mainStand, seatStand, movilityStand, partStands, event.getPlayer(), (DrillType) vsb);
		            	  break;
		              case TRACTOR: 
		            	  vehicleInstance = new Tractor(mainStand, seatStand, movilityStand, partStands, event.getPlayer(), (TractorType) vsb);
		            	  break;
		              case MECHA: 
		            	  vehicleInstance = new Mecha(mainStand, seatStand, movilityStand, partStands, event.getPlayer(), (MechaType) vsb);
		            	  break;
		              default:
		            	  break;
		            }
		            if(vehicleInstance == null)
		            {
		            	return;
		            }
		            
		            // This entry is what getPlayerVehicle, the playerVehicles lookups and the
		            // driven-stand checks in onChunkLoad and onVehicleInventoryOpen read.
		            plugin.playerVehicles.put(event.getPlayer(), (Vehicle) vehicleInstance);
		            
		            plugin.getInventoryManager().deleteAllForArmorStand(mainStand);
		            
		            // A non-owner riding by permission is told the owner's name; an unknown or
		            // empty name sends nothing, and a malformed owner UUID throws into the catch
		            // below.
		            if (!ownerUUID.equals(event.getPlayer().getUniqueId().toString()))
		            {
		              String ownerName = Bukkit.getServer().getOfflinePlayer(UUID.fromString(ownerUUID)).getName();
		              if((ownerName == null) || (ownerName.equals(""))) return;

		              event.getPlayer().sendMessage(plugin.getLang().getValue(vehicleType.getConfigName().toLowerCase() + "-mountingOther").replace("%owner%", ownerName));
		            }

	          }
	          
	        }
	      }
	      catch (Exception ex)
	      {
	    	  ex.printStackTrace();
	      }
	  }
	  
	  
	  /**
	   * At LOWEST priority, opens the inventory of a parked fuel vehicle when a sneaking player
	   * within 5 blocks hits one of its stands. Only players driving nothing qualify, the opposite
	   * case to protectOwnVehicleDamage, and the inventory opens only if no registered vehicle
	   * uses this main stand. The interaction block is set before the driver check, so drivers are
	   * blocked too.
	   */
	  @EventHandler(priority = EventPriority.LOWEST)
	  public void onVehicleInventoryOpen(EntityDamageByEntityEvent event)
	  {
	    final VehiclesMain plugin = VehiclesMain.getPlugin();
	    if (!plugin.fuelEnabled) return;
	    
	    if((event.getEntity() instanceof ArmorStand)) 
	    {
	        Entity damager = event.getDamager();
	        if(!(damager instanceof Player)) return;
	        final Player player = (Player) damager;
	        if(!player.isSneaking()) return;
	        if(player.getLocation().distance(event.getEntity().getLocation()) > 5D) return;
	        
	        ArmorStand stand = (ArmorStand) event.getEntity();
	        boolean isVehicle = false;
	        boolean isMain = false;
	        final VehicleType vtFinal;
	        String cName = stand.getCustomName();
			if(cName == null) return;
	        VehicleType vt2 = null;
	        for (VehicleType vt : VehicleType.values())
	        {
	          if(cName.startsWith(vt.getPartName() + ";"))
	          {
	            isVehicle = true;
	            vt2 = vt;
	            break;
	          }
	          if(cName.startsWith(vt.getName() + ";"))
	          {
	            isVehicle = true;
	            isMain = true;
	            vt2 = vt;
	            break;
	          }
	        }
	        if(!isVehicle) return;
	        vtFinal = vt2;
	        // Types that do not use fuel have no inventory here.
	        if(!vtFinal.getUsesFuel()) return;
	        
	        if(plugin.hasInteractBlocked(player)) return;
			plugin.blockInteract(player, 20);
	              
	        Vehicle pv = plugin.getPlayerVehicle(player);
	        
	        
	        //Find the main stand
	        String[] split = cName.split(";");
	        
		    if(pv != null) return;
		    
		    ArmorStand mainStand = null;
		    if(!isMain) {
		    	 try
		         {
		           String mainUUID = split[1];
		           EntityUtils.checkChunks(stand.getLocation(), 6);
		           for (Entity e : stand.getNearbyEntities(8, 8, 8))
		            {
		              if ((e instanceof ArmorStand))
		              {
		                  if( (e.getUniqueId().toString().equals(mainUUID)) || (EntityUtils.checkSavedUUID(e, mainUUID)) )
		                  {
		                      mainStand = (ArmorStand) e;
		                      break;
		                  }
		              }
		            }
		         }catch(Exception e)
		         {
		           mainStand = null;
		         }
		      }else mainStand = stand;
		      if(mainStand == null) return;
	
		     
		      // The subtype comes from field 1 of the main stand's name; an unknown one ends the
		      // handler.
		      VehicleSubType vst = plugin.vehicleSubTypeFromString(vtFinal, mainStand.getCustomName().split(";")[1]);
		      if(vst == null) return;
		      boolean vehicleActive = false;
		      for(Vehicle playerVehicle: plugin.playerVehicles.values())
		      {
		    	 if(playerVehicle.getMainStand() == mainStand)
		    	 {
		    		 vehicleActive = true;
		    		 break;
		    	 }
		      }

		      if (!vehicleActive)
		      {
		    	  plugin.getInventoryManager().open(player, mainStand, vtFinal, vst);
		      }
	    }
	    
	  }
	  
	  /**
	   * Closing any inventory while driving a StorageVehicle whose storage is open closes that
	   * storage with the argument true.
	   */
	  @EventHandler
	  public void onVehicleInventoryClose(InventoryCloseEvent e) 
	  {
	  	if (!(e.getPlayer() instanceof Player)) 
	  	{
	  		return;
	  	}
	  	Player player = (Player)e.getPlayer();
	  	Vehicle pv = VehiclesMain.getPlugin().getPlayerVehicle(player);
	  	if (pv == null) 
	  	{
	  		return;
	  	}
	  	if (!(pv instanceof StorageVehicle)) 
	  	{
	  		return;
	  	}
	  	StorageVehicle sv = (StorageVehicle)pv;
	  	if (!sv.isStorageOpen()) 
	  	{
	  		return;
	  	}
	  	sv.closeStorage(true);
	  }
	  
	  /**
	   * At LOWEST priority, a teleporting driver gets dismounted() called on their vehicle; a
	   * player merely sitting on another vehicle stand, main or part, is ejected from it instead.
	   */
	  @EventHandler(priority = EventPriority.LOWEST)
	  public void onPlayerTeleport(PlayerTeleportEvent event)
	  {

	    Player player = event.getPlayer();
	    Vehicle pVeh = VehiclesMain.getPlugin().getPlayerVehicle(player);

	    if (pVeh != null) {
	    	pVeh.dismounted(); //Never keep vehicles on teleport
	    }
	    else if (event.getPlayer().getVehicle() != null) {
	    	
	    	Entity entity = event.getPlayer().getVehicle();
	    	if((entity instanceof ArmorStand) && (entity.getCustomName() != null))
	    	{
	    		String cName = entity.getCustomName();
	    		boolean isVehicle = false;
	    		for (VehicleType vt : VehicleType.values())
	    		{
	    			if(cName.startsWith(vt.getPartName() + ";"))
	    			{
	    				isVehicle = true;
	    				break;
	    			}
	    			if(cName.startsWith(vt.getName() + ";"))
	    			{
	    				isVehicle = true;
	    				break;
	    			}
	    		}
	    		if(isVehicle)
	    		{
	    			entity.eject(); //Never leave a player riding another seat
	    		}
	    	}
	    }
	  }
	  
	  
	  /**
	   * Stops a living player from leaving a stand tagged with the "VEHICLES_UNDERWATER_VEHICLE"
	   * metadata unless they are sneaking; a player at 0 health is let go.
	   */
	  @EventHandler
	  public void onWaterDismount(EntityDismountEvent event)
	  {
	    if(event.getDismounted().getType() == EntityType.ARMOR_STAND)
	    {
	      if(event.getDismounted().hasMetadata("VEHICLES_UNDERWATER_VEHICLE"))
	      {
	        if(event.getEntity() instanceof Player)
	        {
	          Player passenger = (Player) event.getEntity();
	          if(!passenger.isSneaking())
	          {
	            if(passenger.getHealth() > 0)
	            { 
	            	event.setCancelled(true);
	             }
	           }
	        }
	      }
	    }
	  }
	  
	  
	    /**
	     * Cancels portal travel for any armor stand whose name matches a vehicle type's main or
	     * part prefix.
	     */
	    @EventHandler
	    public void onEntityEnterPortal(EntityPortalEvent event)
	    {
	    	if(event.getEntityType() != EntityType.ARMOR_STAND) return;
    		Entity entity = event.getEntity();
    		if (entity.getCustomName() != null)
    		{
    			String cName = entity.getCustomName();
    		    boolean isVehicle = false;
    		    for (VehicleType vt : VehicleType.values())
    	        {
    	          if(cName.startsWith(vt.getPartName() + ";"))
    	          {
    	            isVehicle = true;
    	            break;
    	          }
    	          if(cName.startsWith(vt.getName() + ";"))
    	          {
    	            isVehicle = true;
    	            break;
    	          }
    	        }
    		    if(isVehicle)
    		    {
    		    	event.setCancelled(true);	    
    		    }
    		    
    		}
	    }
}
