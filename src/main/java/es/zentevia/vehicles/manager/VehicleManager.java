package es.zentevia.vehicles.manager;

import es.zentevia.vehicles.VehiclesMain;
import es.zentevia.vehicles.enums.PlaceLocation;
import es.zentevia.vehicles.enums.VehicleType;
import es.zentevia.vehicles.interfaces.VehicleSubType;
import es.zentevia.vehicles.utils.EntityUtils;
import es.zentevia.vehicles.vehicletypes.BikeType;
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

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Chest;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.BlockStateMeta;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.util.EulerAngle;

/**
 * Builds the armor-stand model of one vehicle type (spawn) and packs a vehicle into its item
 * (giveItem).
 * <p>
 * Stand names, split on ';':
 * <ul>
 * <li>main stand: {@code <type name>;<subtype>;<owner uuid>;<seat uuid>;<movility uuid>;1.0}. The
 * model is built facing yaw 0, so the last field (initialZ, the facing's z) is 1.0.</li>
 * <li>every other stand (seat and movility stand included):
 * {@code <part name>;<main uuid>;<multiplier>;0/<y>/<z>;<yaw offset>}, or {@code SecondSeat} in the
 * last field for the passenger seat of bikes, cars and planes.</li>
 * </ul>
 * Each vehicle class turns multiplier and z into its own axes (one forward, the other sideways;
 * see {@link Model#axes}), y is a drop below the main stand. The main, seat and movility stands
 * carry their entity UUID as saved UUID. The main stand keeps the storage as a SHULKER_BOX in its
 * leggings.
 * <p>
 * Parts are small invisible stands, so a helmet shows about 0.85 above the stand's feet: wheels
 * at 0.7 below the main stand touch the ground the main stand stands on. Seats are full-size
 * stands at the spot each vehicle class puts them.
 */
public class VehicleManager {

	private static final DecimalFormat NUMBER = new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.ROOT));

	private final VehicleType type;

	public VehicleManager(VehicleType type) {
		this.type = type;
	}

	/**
	 * Builds the model at loc (a block corner, or the player's spot for air vehicles), facing yaw
	 * 0, parked (no gravity), with full health and no fuel. Returns the main stand.
	 */
	public ArmorStand spawn(Location loc, String ownerUUID, String subTypeName) {
		VehicleSubType st = VehiclesMain.getPlugin().vehicleSubTypeFromString(type, subTypeName);
		Location base = loc.clone();
		if(type.getPlaceLocation() != PlaceLocation.AIR) {
			base.add(0.5, 0, 0.5);
		}
		if(type.getPlaceLocation() == PlaceLocation.RAILS) {
			// The placer hands the block above the rail; the train stands in the rail block.
			base.subtract(0, 1, 0);
		}
		base.setYaw(0);
		base.setPitch(0);

		ArmorStand main = stand(base, false);
		main.getEquipment().setLeggings(new ItemStack(Material.SHULKER_BOX, 1));
		EntityUtils.setSavedUUID(main, main.getUniqueId().toString());
		EntityUtils.setCurrentFuel(main, 0D);
		if(st.getMaxHealth() > 0) {
			main.setMaxHealth(st.getMaxHealth());
			main.setHealth(st.getMaxHealth());
		}

		Model m = new Model(base, main.getUniqueId().toString());
		switch(type) {
		case BIKE: bike(m, (BikeType) st); break;
		case CAR: car(m, (CarType) st); break;
		case TRAIN: train(m, (TrainType) st); break;
		case RAFT: raft(m, (RaftType) st); break;
		case PLANE: plane(m, (PlaneType) st); break;
		case PARACHUTE: parachute(m, (ParachuteType) st); break;
		case HELICOPTER: helicopter(m, (HelicopterType) st); break;
		case TANK: tank(m, (TankType) st); break;
		case SUBMARINE: submarine(m, (SubmarineType) st); break;
		case BROOM: broom(m); break;
		case HOVER_BIKE: hoverBike(m, (HoverBikeType) st); break;
		case SPORT_BIKE: sportBike(m, (SportBikeType) st); break;
		case RACING_CAR: racingCar(m, (RacingCarType) st); break;
		case DRILL: drill(m, (DrillType) st); break;
		case TRACTOR: tractor(m, (TractorType) st); break;
		case MECHA: mecha(m, (MechaType) st); break;
		}

		main.setCustomName(type.getName() + ";" + subTypeName + ";" + ownerUUID + ";" + m.seat.getUniqueId() + ";" + m.movility.getUniqueId() + ";1.0");
		return main;
	}

	// Per type: axes first (how the class reads multiplier and z), then seats and parts in
	// f (forward), l (left), u (up) offsets from the main stand.

	private void bike(Model m, BikeType t) {
		// Bike keeps the live offsets and drops the sideways ones: every part on the centre line.
		m.axes(2, -1);
		m.movility(null, 0, 0, -2);
		m.seat(0, 0, -0.5);
		m.secondSeat(-0.5, 0, -0.5);
		m.grid(t.getWheelItem(), -0.7, d(-0.5, 0.5), d(0));
		m.part(t.getSeatItem(), -0.1, 0, -0.45);
		m.part(t.getBackLampItem(), -0.45, 0, -0.35);
	}

	private void car(Model m, CarType t) {
		m.axes(2, -1);
		m.movility(null, 0, 0, -2.6);
		m.seat(0, 0, -1.1);
		m.secondSeat(-0.5, 0, -1.1);
		m.grid(t.getMainItem(), -0.55, r(-0.6, 0.6), r(-0.3, 0.3));
		m.grid(t.getMainItem(), -0.25, d(-0.6, 0.6), r(-0.3, 0.3));
		m.grid(t.getWheelItem(), -0.7, d(-0.45, 0.45), d(-0.45, 0.45));
		m.grid(t.getLightsItem(), -0.35, d(0.75), d(-0.3, 0.3));
		m.grid(t.getBackLightsItem(), -0.35, d(-0.75), d(-0.3, 0.3));
		m.part(t.getSteeringWheelItem(), 0.3, 0, -0.1);
		// The windscreen (model group 1) is turned 90 degrees by Car.
		m.group = 1;
		m.grid(new ItemStack(Material.GLASS_PANE, 1), 0.1, 90, d(0.45), r(-0.3, 0.3));
		m.group = 0;
	}

	private void train(Model m, TrainType t) {
		m.axes(1, 2);
		m.movility(null, -0.3, 0, -2);
		m.seat(-0.3, 0, -0.5);
		ItemStack body = new ItemStack(Material.COAL_BLOCK, 1);
		m.grid(body, -0.45, r(-0.6, 0.6), r(-0.3, 0.3));
		m.grid(body, -0.15, r(0, 0.6), d(0));
		m.part(t.getChimneyItem(), 0.6, 0, 0.15);
		m.part(t.getLampItem(), 0.9, 0, -0.3);
		m.grid(t.getWheelItem(), -0.7, d(-0.6, 0, 0.6), d(-0.45, 0.45));
	}

	private void raft(Model m, RaftType t) {
		// Raft puts the seat on the movility stand.
		m.axes(2, -1);
		m.movility(null, 0, 0, -1);
		m.seat(0, 0, -1);
		m.grid(new ItemStack(Material.OAK_PLANKS, 1), -0.6, r(-0.6, 0.6), d(-0.45, -0.15, 0.15, 0.45));
		m.grid(new ItemStack(Material.OAK_FENCE, 1), 0, d(0.45), d(0));
		m.part(t.getBannerItem(), 0.45, 0, 0.3);
	}

	private void plane(Model m, PlaneType t) {
		// Wheels are the player heads 0.7 below the main stand (y 0.7 in the name).
		m.axes(1, -2);
		m.movility(null, 0, 0, -0.5);
		m.seat(0, 0, -1.25);
		m.secondSeat(-0.6, 0, -1.35);
		m.grid(t.getMainItem(), -0.5, r(-0.6, 0.6), r(-0.3, 0.3));
		m.grid(t.getMainItem(), -0.3, d(0.9, 1.2), d(0));
		m.grid(t.getMainItem(), -0.2, r(-1.5, -0.9), d(0));
		m.grid(t.getWingsItem(), -0.2, d(0.3), r(-1.5, 1.5));
		m.grid(t.getWingsItem(), -0.1, d(-1.5), r(-0.6, 0.6));
		m.part(t.getWingsItem(), -1.5, 0, 0.2);
		m.part(t.getWheelItem(), 0.6, 0, -0.7);
		m.grid(t.getWheelItem(), -0.7, d(-0.3), d(-0.45, 0.45));
	}

	private void parachute(Model m, ParachuteType t) {
		// The canopy is banner helmets; the movility stand is its middle.
		m.axes(1, 2);
		m.seat(0, 0, -1.38);
		m.movility(t.getBaseBannerItem(), 0, 0, 2.3);
		m.grid(t.getBaseBannerItem(), 2.2, d(0), d(-0.3, 0.3));
		m.grid(t.getBaseBannerItem(), 2.05, d(0), d(-0.6, 0.6));
		m.grid(t.getPointBannerItem(), 1.85, d(0), d(-0.9, 0.9));
	}

	private void helicopter(Model m, HelicopterType t) {
		m.axes(-2, -1);
		m.movility(null, 0, 0, -0.5);
		m.seat(0, 0, -1.48);
		m.grid(t.getMainItem(), -0.6, r(-0.6, 0.6), r(-0.3, 0.3));
		m.grid(t.getMainItem(), -0.25, d(-0.6, -0.3, 0, 0.3), d(-0.35, 0.35));
		m.grid(t.getMainItem(), -0.25, d(0.6), r(-0.3, 0.3));
		m.grid(t.getMainItem(), 0.45, r(-0.3, 0.3), r(-0.3, 0.3));
		m.grid(t.getMainItem(), 0, r(-1.8, -0.9), d(0));
		m.part(t.getMainItem(), -1.8, 0, 0.3);
		// Four banner blades around the rotor point 0.6 behind the main stand; Helicopter picks
		// each blade's place from its head pose (0, 90, 180, 270 degrees).
		double[][] blades = {{-0.2, 0}, {-0.6, -0.4}, {-1, 0}, {-0.6, 0.4}};
		for(int k = 0; k < 4; k++) {
			m.part(t.getHelixItem(), blades[k][0], blades[k][1], 0.75).setHeadPose(new EulerAngle(0, k * Math.PI / 2, 0));
		}
	}

	private void tank(Model m, TankType t) {
		m.axes(-1, 2);
		m.movility(null, 0, 0, -0.5);
		m.seat(0, 0, -1.46);
		m.grid(t.getMainItem(), -0.45, r(-0.6, 0.6), r(-0.3, 0.3));
		m.grid(t.getFirstChainsItem(), -0.65, d(0.6), d(-0.5, 0.5));
		m.grid(t.getSecondChainsItem(), -0.65, d(0), d(-0.5, 0.5));
		m.grid(t.getThirdChainsItem(), -0.65, d(-0.6), d(-0.5, 0.5));
		// The turret (model group 1) turns with the driver's view.
		m.group = 1;
		m.grid(t.getMainItem2(), -0.15, d(-0.15, 0.15), d(-0.15, 0.15));
		m.grid(t.getCannonItem(), -0.1, d(0.45, 0.75), d(0));
		m.group = 0;
	}

	private void submarine(Model m, SubmarineType t) {
		m.axes(-1, 2);
		m.movility(null, 0, 0, -0.5);
		m.seat(0, 0, -1.3);
		m.grid(t.getMainItem(), -0.55, r(-0.9, 0.9), r(-0.3, 0.3));
		m.grid(t.getMainItem(), -0.25, r(-0.6, 0.6), d(-0.3, 0.3));
		m.part(t.getViewportItem1(), 1.05, 0, -0.4);
		m.part(t.getViewportItem2(), 0.3, 0.45, -0.25);
		m.part(t.getViewportItem3(), 0.3, -0.45, -0.25);
		// Three helix blades: banners held in the right hand, placed where Submarine puts them.
		double side = EntityUtils.newHandRender ? 0.02 : 0.03;
		double drop = EntityUtils.newHandRender ? 0.25 : 0.38;
		for(int k = 0; k < 3; k++) {
			ArmorStand blade = m.part(null, -1.05, side, -drop);
			blade.setArms(true);
			blade.getEquipment().setItemInMainHand(t.getHelixItem().clone());
			blade.setRightArmPose(new EulerAngle(0, k * 2 * Math.PI / 3, 1.5708));
		}
	}

	private void broom(Model m) {
		// Brooms have no items in config: a fence-post stick with hay bristles.
		m.axes(-2, -1);
		m.movility(null, 0, 0, -0.5);
		m.seat(0, 0, -1.1);
		m.grid(new ItemStack(Material.OAK_FENCE, 1), -0.45, r(-0.3, 0.9), d(0));
		m.grid(new ItemStack(Material.HAY_BLOCK, 1), -0.5, d(-0.9, -0.6), d(0));
	}

	private void hoverBike(Model m, HoverBikeType t) {
		m.axes(2, 1);
		m.movility(null, 0, 0, -0.5);
		m.seat(0, 0, -0.5);
		m.part(t.getBodyItem1(), 0.6, 0, -0.35);
		m.part(t.getBodyItem2(), 0.3, 0, -0.45);
		m.part(t.getBodyItem3(), 0, 0, -0.55);
		m.part(t.getBodyItem4(), -0.3, 0, -0.45);
		m.part(t.getBodyItem5(), -0.6, 0, -0.35);
		m.part(t.getBodyItem6(), 0, 0.3, -0.5);
		m.part(t.getBodyItem7(), 0, -0.3, -0.5);
		m.part(t.getSeatItem(), -0.05, 0, -0.3);
		m.part(t.getHandLItem(), 0.4, 0.2, -0.05);
		m.part(t.getHandRItem(), 0.4, -0.2, -0.05);
	}

	private void sportBike(Model m, SportBikeType t) {
		m.axes(1, -2);
		m.movility(null, 0, 0, -0.5);
		m.seat(0, 0, -0.85);
		m.grid(t.getWheelItem(), -0.7, d(-0.5, 0.5), d(0));
		ItemStack body = new ItemStack(Material.COAL_BLOCK, 1);
		m.grid(body, -0.4, d(-0.25, 0, 0.25), d(0));
		m.part(body, 0.45, 0, -0.2);
	}

	private void racingCar(Model m, RacingCarType t) {
		m.axes(2, 1);
		m.movility(null, 0, 0, -0.5);
		m.seat(0, 0, -1.46);
		m.grid(t.getMainItem(), -0.6, r(-0.6, 0.9), r(-0.3, 0.3));
		m.grid(t.getWheelItem(), -0.7, d(-0.6, 0.6), d(-0.45, 0.45));
		m.grid(t.getGlassItem(), -0.3, d(0.3), d(-0.15, 0.15));
		m.grid(t.getWingItem(), -0.25, d(-0.75), r(-0.3, 0.3));
		m.grid(t.getWingItem(), -0.65, d(1.2), r(-0.3, 0.3));
	}

	private void drill(Model m, DrillType t) {
		m.axes(-1, 2);
		m.movility(null, 0, 0, -0.5);
		m.seat(0, 0, -1.46);
		m.grid(t.getMainItem(), -0.45, r(-0.6, 0.3), r(-0.3, 0.3));
		m.grid(t.getMainItem(), -0.3, d(0.6), r(-0.3, 0.3));
		m.grid(t.getMainItem(), 0, d(0.6), r(-0.3, 0.3));
		m.grid(t.getWheelItem(), -0.7, d(-0.45, 0.3), d(-0.45, 0.45));
	}

	private void tractor(Model m, TractorType t) {
		m.axes(-1, 2);
		m.movility(null, 0, 0, -0.5);
		m.seat(0, 0, -0.46);
		m.grid(t.getBottomItem(), -0.55, r(-0.3, 0.9), d(0));
		m.grid(t.getMainItem(), -0.3, r(0.3, 0.9), d(-0.15, 0.15));
		m.part(t.getMotorItem(), 0.6, 0, 0);
		m.part(t.getSteeringWheelItem(), 0.3, 0, 0.25);
		m.grid(t.getWheelItem(), -0.7, d(0.75), d(-0.35, 0.35));
		m.grid(t.getWheelCoverItem(), -0.45, d(0.75), d(-0.35, 0.35));
		m.grid(t.getBigWheelOutsideItem(), -0.6, d(-0.3), d(-0.5, 0.5));
		m.grid(t.getBigWheelOutsideItem(), -0.3, d(-0.3), d(-0.5, 0.5));
		m.grid(t.getBigWheelInsideItem(), -0.45, d(-0.3), d(-0.35, 0.35));
	}

	private void mecha(Model m, MechaType t) {
		m.axes(-2, -1);
		m.movility(null, 0, 0, -0.5);
		m.seat(0, 0, 0.5);
		m.grid(t.getWheelItem1(), -0.7, d(0.2), d(-0.35, 0.35));
		m.grid(t.getWheelItem2(), -0.7, d(-0.2), d(-0.35, 0.35));
		m.grid(t.getWheelJointItem1(), -0.4, d(0), d(-0.35, 0.35));
		m.grid(t.getWheelJointItem2(), -0.1, d(0), d(-0.35, 0.35));
		m.grid(t.getJointsItem(), 0.2, d(0), d(-0.3, 0.3));
		m.part(t.getSeatItem(), 0, 0, 0.7);
		m.grid(t.getBodyItem1(), 0.6, d(0.3), r(-0.3, 0.3));
		m.grid(t.getBodyItem1(), 1.1, d(-0.3), r(-0.3, 0.3));
		m.grid(t.getBodyItem2(), 0.9, d(0), d(-0.4, 0.4));
		m.grid(t.getBodyItem2(), 1.2, d(0), d(-0.4, 0.4));
		m.part(t.getHeadLampItem(), 0.3, 0, 1.5);
		m.grid(t.getShoulderItem(), 1.3, d(0), d(-0.6, 0.6));
		m.grid(t.getArmsItem(), 1, d(0.1), d(-0.6, 0.6));
		// Right arm: the gun. Mecha aims from the cannon's yaw minus 180 and shoots from 1.65
		// above its feet, so the cannon is a full-size stand turned round.
		m.part(t.getGunItem1(), 0.4, -0.6, 1);
		m.part(named(t.getGunItem2(), "GUN_CANNON"), 0.7, -0.6, 0.15, 180, false);
		// Left arm: the hook hand and its fingers, which fly along the hand's yaw.
		m.part(named(t.getLeftHandItem(), "LEFT_HAND"), 0.4, 0.6, 1);
		m.grid(named(t.getJointsItem(), "LEFT_HAND_FINGER"), 1.05, d(0.6), d(0.5, 0.7));
	}

	/**
	 * Gives the vehicle item with full health and no fuel.
	 */
	public void giveItem(Player p, String subTypeName) {
		give(p, subTypeName, null, 0, null);
	}

	public void giveItem(Player p, String subTypeName, ItemStack[] storage) {
		give(p, subTypeName, null, 0, storage);
	}

	public void giveItem(Player p, String subTypeName, double health, double fuel) {
		give(p, subTypeName, health, fuel, null);
	}

	public void giveItem(Player p, String subTypeName, double health, double fuel, ItemStack[] storage) {
		give(p, subTypeName, health, fuel, storage);
	}

	/**
	 * A CHEST named with the subtype's display name, with the health (and, for fuel types, fuel)
	 * lore lines the placers read, and the storage in the chest's block state. It goes into the
	 * player's inventory, or drops at their feet when that is full.
	 */
	private void give(Player p, String subTypeName, Double health, double fuel, ItemStack[] storage) {
		VehiclesMain pl = VehiclesMain.getPlugin();
		VehicleSubType st = pl.vehicleSubTypeFromString(type, subTypeName);
		if(st == null) {
			return;
		}
		ItemStack item = new ItemStack(Material.CHEST, 1);
		ItemMeta meta = item.getItemMeta();
		List<ItemStack> drops = new ArrayList<ItemStack>();
		if(storage != null && meta instanceof BlockStateMeta) {
			BlockStateMeta bsm = (BlockStateMeta) meta;
			Chest chest = (Chest) bsm.getBlockState();
			Inventory inv = chest.getInventory();
			inv.setContents(Arrays.copyOf(storage, Math.min(storage.length, inv.getSize())));
			for(int i = inv.getSize(); i < storage.length; i++) {
				drops.add(storage[i]);
			}
			bsm.setBlockState(chest);
		}
		meta.setDisplayName(st.getDisplayName());
		List<String> lore = new ArrayList<String>();
		lore.add(pl.getLang().getValue("package-health-prefix") + NUMBER.format(health == null ? st.getMaxHealth() : health) + "/" + NUMBER.format(st.getMaxHealth()));
		if(type.getUsesFuel()) {
			lore.add(pl.getLang().getValue("package-fuel-prefix") + NUMBER.format(fuel) + "/" + st.getFuelCapacity());
		}
		meta.setLore(lore);
		item.setItemMeta(meta);
		drops.addAll(p.getInventory().addItem(item).values());
		for(ItemStack drop : drops) {
			if(drop != null && drop.getType() != Material.AIR) {
				p.getWorld().dropItem(p.getLocation(), drop);
			}
		}
	}

	private static ItemStack named(ItemStack item, String name) {
		ItemStack copy = item.clone();
		ItemMeta meta = copy.getItemMeta();
		meta.setDisplayName(name);
		copy.setItemMeta(meta);
		return copy;
	}

	private static double[] d(double... values) {
		return values;
	}

	/**
	 * from, from+0.3, ... up to to.
	 */
	private static double[] r(double from, double to) {
		double[] values = new double[(int) Math.round((to - from) / 0.3) + 1];
		for(int i = 0; i < values.length; i++) {
			values[i] = Math.round((from + i * 0.3) * 100) / 100D;
		}
		return values;
	}

	private static ArmorStand stand(Location loc, boolean small) {
		ArmorStand as = (ArmorStand) loc.getWorld().spawnEntity(loc, EntityType.ARMOR_STAND);
		as.setVisible(false);
		as.setGravity(false);
		as.setBasePlate(false);
		as.setSmall(small);
		return as;
	}

	/**
	 * The stands of one model being built. Offsets are f forward, l left, u up from the main stand,
	 * which faces yaw 0 (forward +Z, left +X).
	 */
	private class Model {

		private final Location base;
		private final String mainId;
		private int multiplierAxis, zAxis;
		private int group = 0;
		private ArmorStand seat, movility;

		private Model(Location base, String mainId) {
			this.base = base;
			this.mainId = mainId;
		}

		/**
		 * Which offset the vehicle class reads from the multiplier and from z: 1 forward, 2 left,
		 * negative for backward/right.
		 */
		private void axes(int multiplierAxis, int zAxis) {
			this.multiplierAxis = multiplierAxis;
			this.zAxis = zAxis;
		}

		private ArmorStand part(ItemStack helmet, double f, double l, double u) {
			return part(helmet, f, l, u, 0, true);
		}

		private ArmorStand part(ItemStack helmet, double f, double l, double u, float yaw, boolean small) {
			Location loc = base.clone().add(l, u, f);
			loc.setYaw(yaw);
			ArmorStand as = stand(loc, small);
			if(helmet != null) {
				as.getEquipment().setHelmet(helmet.clone());
			}
			if(group != 0) {
				EntityUtils.setModelGroup(as, group);
			}
			name(as, f, l, u, String.valueOf(yaw));
			return as;
		}

		private void grid(ItemStack helmet, double u, double[] fs, double[] ls) {
			grid(helmet, u, 0, fs, ls);
		}

		private void grid(ItemStack helmet, double u, float yaw, double[] fs, double[] ls) {
			for(double f : fs) {
				for(double l : ls) {
					part(helmet, f, l, u, yaw, true);
				}
			}
		}

		private void name(ArmorStand as, double f, double l, double u, String last) {
			double z = axis(zAxis, f, l);
			// Parachute places its banner parts on the other side.
			if(type == VehicleType.PARACHUTE && as.getEquipment().getHelmet() != null && as.getEquipment().getHelmet().getType().toString().endsWith("_BANNER")) {
				z = 0 - z;
			}
			as.setCustomName(type.getPartName() + ";" + mainId + ";" + axis(multiplierAxis, f, l) + ";0/" + (0 - u) + "/" + z + ";" + last);
		}

		private double axis(int axis, double f, double l) {
			double v = Math.abs(axis) == 1 ? f : l;
			return axis < 0 ? 0 - v : v;
		}

		private void seat(double f, double l, double u) {
			seat = part(null, f, l, u, 0, false);
			EntityUtils.setSavedUUID(seat, seat.getUniqueId().toString());
		}

		private void secondSeat(double f, double l, double u) {
			name(part(null, f, l, u, 0, false), f, l, u, "SecondSeat");
		}

		private void movility(ItemStack helmet, double f, double l, double u) {
			movility = part(helmet, f, l, u);
			EntityUtils.setSavedUUID(movility, movility.getUniqueId().toString());
		}
	}
}
