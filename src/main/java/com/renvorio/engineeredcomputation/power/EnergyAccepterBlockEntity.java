/*
 * Stores energy received through the Forge energy capability and, on the network's paying
 * accepter, pays the storage network's power cost out of every accepter in that network. Energy
 * enters only through the anonymous IEnergyStorage, which never gives energy out. tickServer reads
 * the network's cost, totals the stored energy of the accepters that accepters() finds, and draws
 * from each in list order until the cost is covered. paidAt records the game time of the last full
 * payment so that paidRecently can report it. The energy count is saved under the "energy" key and
 * shown through EnergyAccepterMenu.
 */
package com.renvorio.engineeredcomputation.power;

import com.renvorio.engineeredcomputation.ECConfig;
import com.renvorio.engineeredcomputation.network.StorageNetwork;
import com.renvorio.engineeredcomputation.registration.ECPower;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.energy.IEnergyStorage;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class EnergyAccepterBlockEntity extends BlockEntity implements MenuProvider {

    private int energy;
    /**
     * Starting at Long.MIN_VALUE keeps paidRecently false until the first payment.
     */
    private long paidAt=Long.MIN_VALUE;

    private final IEnergyStorage storage=new IEnergyStorage() {
        public int receiveEnergy(int toReceive, boolean simulate) {
            // Takes only the free room, and never less than 0. For example, with capacity 10000,
            // energy 9500 and an offer of 1000, 500 is taken. A negative offer, or energy above a
            // capacity that has since been lowered, gives 0.
            int taken=Math.max(0, Math.min(toReceive, capacity()-energy));
            if (!simulate&&taken>0){ energy+=taken; m_6596_(); }
            return taken;
        }
        public int extractEnergy(int maxExtract, boolean simulate){ return 0; }
        public int getEnergyStored(){ return energy; }
        public int getMaxEnergyStored(){ return capacity(); }
        public boolean canExtract(){ return false; }
        public boolean canReceive(){ return true; }
    };
    /**
     * Kept in a field so that invalidateCaps can invalidate the optional already handed out and
     * reviveCaps can replace it with a fresh one.
     */
    private LazyOptional<IEnergyStorage> energyCapability=LazyOptional.of(() -> storage);

    public EnergyAccepterBlockEntity(BlockPos pos, BlockState state) {
        super(ECPower.BLOCK_ENTITY.get(), pos, state);
    }

    /**
     * Read from config on every call, so it can fall below the energy already stored; setEnergy
     * and tickServer clamp for that.
     */
    public static int capacity(){ return ECConfig.accepterCapacity(); }

    public IEnergyStorage getEnergyStorage(){ return storage; }

    @Override
    @NotNull
    public <T>LazyOptional<T> getCapability(@NotNull Capability<T>capability,@Nullable Direction side){
        if(capability== ForgeCapabilities.ENERGY) return energyCapability.cast();
        return super.getCapability(capability,side);
    }

    @Override
    public void invalidateCaps(){
        super.invalidateCaps();
        energyCapability.invalidate();
    }

    @Override
    public void reviveCaps(){
        super.reviveCaps();
        energyCapability=LazyOptional.of(()->storage);
    }

    public int getEnergy(){ return energy; }

    public void setEnergy(int energy){
        this.energy=Math.max(0, Math.min(energy, capacity()));
        m_6596_();
    }

    /**
     * True only if the last payment fell on this game tick or the one before. Paid at 100, it is
     * true at 100 and 101 and false at 102.
     */
    public boolean paidRecently(long gameTime){ return paidAt>=gameTime-1; }

    void tickServer(){
        if(f_58857_==null) return;

        // Trims energy that is left over after the configured capacity shrank.
        if(energy>capacity()) setEnergy(capacity());

        StorageNetwork network=StorageNetwork.of(f_58857_, f_58858_);
        // Only the accepter whose position matches the network's paying accepter draws the cost,
        // so the cost is not charged once per accepter.
        if(!ECConfig.powerEnabled() || !f_58858_.equals(network.getPayingAccepter())) return;
        long cost=network.getPowerCost(f_58857_);
        List<EnergyAccepterBlockEntity>accepters=accepters(f_58857_, network);
        // All or nothing: if the whole network holds less than the cost, nothing is drawn and
        // paidAt stays old, so paidRecently turns false.
        if(stored(accepters)<cost) return;

        long left=cost;
        // This list includes this accepter. With cost 300 and accepters holding 200 and 500, the
        // first gives 200 and leaves 100, and the second gives 100. The check above guarantees
        // that left reaches 0.
        for(EnergyAccepterBlockEntity accepter: accepters) left-=accepter.draw(left);
        paidAt=f_58857_.m_46467_();
    }

    private int draw(long amount){
        // The result fits an int because it is never more than energy.
        int taken=(int) Math.min(amount, energy);
        if(taken>0){ energy-=taken; m_6596_(); }
        return taken;
    }

    public static List<EnergyAccepterBlockEntity>accepters(Level level, StorageNetwork network){
        List<EnergyAccepterBlockEntity>accepters=new ArrayList<>();
        // Positions with no accepter block entity are skipped, so the list can be shorter than
        // network.getAccepters().
        for(BlockPos pos: network.getAccepters()) if(level.m_7702_(pos) instanceof EnergyAccepterBlockEntity accepter) accepters.add(accepter);
        return accepters;
    }

    public static long stored(List<EnergyAccepterBlockEntity>accepters){
        // Summed as a long so that many full accepters cannot overflow an int.
        return accepters.stream().mapToLong(EnergyAccepterBlockEntity::getEnergy).sum();
    }

    @Override
    protected void m_183515_(CompoundTag tag){
        super.m_183515_(tag);
        tag.m_128405_("energy", energy);
    }

    @Override
    public void m_142466_(CompoundTag tag){
        super.m_142466_(tag);
        // A negative saved value reads back as 0; a value above capacity is left for tickServer to
        // trim.
        energy=Math.max(0, tag.m_128451_("energy"));
    }

    @Override
    public Component m_5446_(){
        return m_58900_().m_60734_().m_49954_();
    }

    @Nullable @Override
    public AbstractContainerMenu m_7208_(int id, Inventory inventory, Player player){
        return new EnergyAccepterMenu(id, inventory, this);
    }
}
