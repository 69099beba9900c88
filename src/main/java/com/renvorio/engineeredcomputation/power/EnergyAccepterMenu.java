/*
 * Sends an energy accepter's status to the client in twelve synced data slots and decodes them for
 * the screen. On the server, split wraps the block entity so that value() works out each slot when
 * it is read. There are six 32-bit values: own stored energy, capacity, network cost, network
 * stored energy, network capacity and a flag word, each sent as a low and a high 16-bit half. On
 * the client, the buffer constructor reads the position and backs the menu with a
 * SimpleContainerData that syncing fills in, and get() joins the halves back together.
 */
package com.renvorio.engineeredcomputation.power;

import com.renvorio.engineeredcomputation.ECConfig;
import com.renvorio.engineeredcomputation.network.StorageNetwork;
import com.renvorio.engineeredcomputation.registration.ECMenuTypes;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.item.ItemStack;

public class EnergyAccepterMenu extends AbstractContainerMenu {

    /**
     * Logical value indices; slot 2*i holds the low half of value i and slot 2*i+1 its high half.
     */
    private static final int STORED=0;

    private static final int CAPACITY=1;

    private static final int COST=2;

    private static final int NETWORK_STORED=3;

    private static final int NETWORK_CAPACITY=4;

    private static final int FLAGS=5;

    private static final int VALUES=6;

    /**
     * Bits of the FLAGS word.
     */
    private static final int ENABLED=1;

    private static final int POWERED=2;

    private final BlockPos pos;

    private final ContainerData data;

    public EnergyAccepterMenu(int id, Inventory inventory, FriendlyByteBuf buf){
        this(id, buf.m_130135_(), new SimpleContainerData(VALUES*2));
    }

    EnergyAccepterMenu(int id, Inventory inventory, EnergyAccepterBlockEntity accepter){
        this(id, accepter.m_58899_(), split(accepter));
    }

    private EnergyAccepterMenu(int id, BlockPos pos, ContainerData data){
        super(ECMenuTypes.ENERGY_ACCEPTER.get(), id);
        this.pos=pos;
        this.data=data;
        m_38884_(data);
    }

    // Data slots sync only 16 bits each, so every value is sent as a low and a high half.
    private static ContainerData split(EnergyAccepterBlockEntity accepter){
        return new ContainerData() {
            @Override
            public int m_6413_(int index){
                // index/2 picks the value and the parity picks the half. Index 5 is the high half
                // of COST: for a cost of 70000, the low half is 4464 and the high half is 1.
                int value=value(accepter, index/2);
                return index%2==0 ? value&0xffff : value>>>16;
            }

            // Writes are ignored because server values are always recomputed from the block
            // entity.
            public void m_8050_(int index, int value){}

            public int m_6499_(){ return VALUES*2; }
        };
    }

    private static int value(EnergyAccepterBlockEntity accepter, int value){
        if(value==STORED) return accepter.getEnergy();
        if(value==CAPACITY) return EnergyAccepterBlockEntity.capacity();
        StorageNetwork network=StorageNetwork.of(accepter.m_58904_(), accepter.m_58899_());
        return switch(value){
            case COST -> clamp(network.getPowerCost(accepter.m_58904_()));
            case NETWORK_STORED -> clamp(EnergyAccepterBlockEntity.stored(EnergyAccepterBlockEntity.accepters(accepter.m_58904_(), network)));
            // Counts every registered accepter position times the capacity, worked out as a long
            // before clamping.
            case NETWORK_CAPACITY -> clamp((long) network.getAccepters().size()*EnergyAccepterBlockEntity.capacity());
            // Reached for FLAGS; ENABLED and POWERED are packed into one word.
            default -> (ECConfig.powerEnabled() ? ENABLED : 0)|(network.isPowered(accepter.m_58904_()) ? POWERED : 0);
        };
    }

    /**
     * Caps longs at Integer.MAX_VALUE so the value fits the 32 bits split into two halves.
     */
    private static int clamp(long value){
        return (int) Math.min(Integer.MAX_VALUE, value);
    }

    private int get(int value){
        // Masks each half to 16 bits before joining: low 4464 and high 1 give 4464 | 65536 =
        // 70000.
        return (data.m_6413_(2*value)&0xffff)|((data.m_6413_(2*value+1)&0xffff)<<16);
    }

    public int getStored(){
        return get(STORED);
    }

    public int getCapacity(){
        return get(CAPACITY);
    }

    public int getCost(){
        return get(COST);
    }

    public int getNetworkStored(){
        return get(NETWORK_STORED);
    }

    public int getNetworkCapacity(){
        return get(NETWORK_CAPACITY);
    }

    public boolean isEnabled(){
        return (get(FLAGS)&ENABLED)!=0;
    }

    public boolean isPowered(){
        return (get(FLAGS)&POWERED)!=0;
    }

    @Override
    public ItemStack m_7648_(Player player, int index){
        // The menu has no item slots, so there is nothing to move.
        return ItemStack.f_41583_;
    }

    @Override
    public boolean m_6875_(Player player){
        // Closes once the accepter is gone from the position or the player is farther away than
        // 4.0.
        return player.m_9236_().m_7702_(pos) instanceof EnergyAccepterBlockEntity && player.canReach(pos, 4.0);
    }
}
