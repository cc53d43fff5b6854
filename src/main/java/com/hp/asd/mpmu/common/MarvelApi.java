/*
 * Declares a contract of partition and hardware operations that implementations must supply. Every
 * method takes the target marvelID and partitionID as its first two arguments, and every method
 * returns void, so a caller gets no result or status back from the call itself.
 */
package com.hp.asd.mpmu.common;

public interface MarvelApi
	{
	void GetPCISlotInfo(String marvelID, String partitionID);

	void GetFirmwareVersions(String marvelID, String partitionID);

	void GetFRUs(String marvelID, String partitionID);

	void GetLogs(String marvelID, String partitionID);
	
	void GetLog(String marvelID, String partitionID, String logName);

	void ReconfigureCabling(String marvelID, String partitionID);

	void SetFanSpeed(String marvelID, String partitionID, int fanSpeed);

	void SetVoltages(String marvelID, String partitionID, String voltageModule, String voltageRail, String voltageLevel);

	/**
	 * The range bounds differ in type and are not adjacent: coreNoRangeHigh is an int in third
	 * position, while coreNoRangeLow is a String in fifth, so arguments must be passed by exact
	 * position.
	 */
	void SetFrequency(String marvelID,  String partitionID, int coreNoRangeHigh, String frequencyModule, String coreNoRangeLow, String frequencyValue);

	void SetOCPDisplay(String marvelID, String partitionID, String ocpDisplay);

	void TurnOnAttentionIndicator(String marvelID, String partitionID);

	void TurnOffAttentionIndicator(String marvelID, String partitionID);

	void TurnOnIPCableLEDs(String marvelID, String partitionID);

	void TurnOffIPCableLEDs(String marvelID, String partitionID);

	/**
	 * Unlike the IP cable pair above, the IO cable LED calls name a single cable through
	 * ioCableId.
	 */
	void TurnOnIOCableLEDs(String marvelID, String partitionID, String ioCableId);

	void TurnOffIOCableLEDs(String marvelID, String partitionID, String ioCableId);

	/**
	 * Turning all cable LEDs on takes an int cableLocation, but the matching off call below takes
	 * none, so the two are not symmetric.
	 */
	void TurnOnAllCableLEDs(String marvelID, String partitionID, int cableLocation);

	void TurnOffAllCableLEDs(String marvelID, String partitionID);
	
	void UpgradeFirmware(String marvelID, String partitionID, String firmwareVersion, String username);

	void LoadTestFirmware(String marvelID, String partitionID, String firmwarePath, String firmwareFilename);

	void DisableTestFirmware(String marvelID, String partitionID);

	/**
	 * The new partition is passed both as the String newPartition and as the int newPartitionId,
	 * along with memory and CPU amounts given as Strings.
	 */
	void CreateHardPartition(String marvelID, String partitionID, String newPartition, int newPartitionId,
			String newMemory, String newCpus);

	void CreateSubPartition(String marvelID, String partitionID, String newPartition);

	void DestroyHardPartition(String marvelID, String partitionID);

	void DestroySubPartition(String marvelID, String partitionID);

	/**
	 * partitionPlatform is a byte, so any value passed must fit in -128 to 127.
	 */
	void SetHardPartitionAttributes(String marvelID, String partitionID, byte partitionPlatform,
			String partitionDescription, String partitionEnabled);
	
	/**
	 * One call handles a whole array of logical CPU IDs, with the String action applied to the
	 * batch.
	 */
	void AssignLogicalCPUs(String marvelID, String partitionID, String[] logicalCpuIDs, String action);
	
	void AssignMemory(String marvelID, String partitionID, int memorySize);

	void AssignIOPort(String marvelID, String partitionID, String ioPort);

	void PowerOnHardPartition(String marvelID, String partitionID, String parameter);

	void PowerOffHardPartition(String marvelID, String partitionID);

	void ResetHardPartition(String marvelID, String partitionID, String parameter);
	
	void StartSubPartition(String marvelID, String partitionID, String parameter);

	void HaltOnSubPartition(String marvelID, String partitionID);

	void HaltOffSubPartition(String marvelID, String partitionID);

	void SaveHardPartitionAssignments(String marvelID, String partitionID);

	void SaveAllHardPartitionAssignments(String marvelID, String partitionID);

	void SaveEntirePartitionDatabase(String marvelID, String partitionID);

	void SaveCDL(String marvelID, String partitionID, String location, String UNCpath, String optionalScpText);

	}
