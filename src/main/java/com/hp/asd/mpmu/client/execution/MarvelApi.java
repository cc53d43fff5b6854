/*
 * Declares the operations a client can invoke on the Server Execution API: hardware queries,
 * power, LED and fan control, firmware loading, partition management, saving and logs. Every
 * operation returns a MarvelApiResult, so callers check each action's outcome the same way. The
 * result exposes only a success flag and an error message.
 */
package com.hp.asd.mpmu.client.execution;

/**
 * Interface for all Marvel API actions on the Server Execution API.
 * 
 */
public interface MarvelApi {
   /**
    * Result of a Marvel API action.
    * 
    */
   public interface MarvelApiResult {
      /**
       * Callers should test this first, since it is the only way the result distinguishes success
       * from failure.
       */
      boolean isCompletedSuccessfully();
      /**
       * Meant to be read after isCompletedSuccessfully reports failure; the interface does not say
       * what it holds on success.
       */
      String getErrorMessage();
   }

   /**
    * Query methods such as this one still return only a MarvelApiResult, which declares no
    * accessor for the queried data.
    */
   MarvelApiResult GetPCISlotInfo(String ioRiserId);
   MarvelApiResult GetFirmwareVersions(String agentId);
   MarvelApiResult GetFRUs(String agentId);
   /**
    * Several actions take one parameter string rather than typed arguments, and the interface
    * gives that string no structure.
    */
   MarvelApiResult PowerOnComponent(String powerOnComponentParms);
   MarvelApiResult PowerOffComponent(String powerOffComponentParms);
   MarvelApiResult ReconfigureCabling(String reconfigureCablingParms);
   MarvelApiResult SetFanSpeed(String fanId, int fanSpeedLevel);
   MarvelApiResult SetOCPDisplay(String setOCPParms, String displayBuffer);
   MarvelApiResult TurnOnAttentionIndicator(String ledActionParms);
   MarvelApiResult TurnOffAttentionIndicator(String ledActionParms);
   MarvelApiResult TurnOnIPCableLEDs(String ipLedParms);
   MarvelApiResult TurnOffIPCableLEDs(String ipLedParms);
   MarvelApiResult TurnOnIOCableLEDs(String componentId, String ioLedParms);
   MarvelApiResult TurnOffIOCableLEDs(String componentId, String ioLedParms);
   MarvelApiResult TurnOnAllCableLEDs(String marvelId, int testInterval);
   MarvelApiResult TurnOffAllCableLEDs(String allLedParms);
   MarvelApiResult UpgradeFirmware(String moduleId, String tftpServerAddress, String moduleFilename);
   MarvelApiResult LoadTestFirmware(String moduleId, String tftpServerAddress, String moduleFilename);
   MarvelApiResult DisableTestFirmware(String disableFirmwareParms);
   /**
    * The CPU limit is an int, while sub-partition type and striping are passed as strings.
    */
   MarvelApiResult CreateHardPartition(String marvelId, String partitionName, int maximumCPUs, String subPartitionType, String striping);
   MarvelApiResult CreateSubPartition(String hardPartitionId, String partitionName);
   MarvelApiResult DestroyHardPartition(String hardPartitionId);
   MarvelApiResult DestroySubPartition(String subPartitionId);
   MarvelApiResult SetHardPartitionAttributes(String hardPartitionId, int maximumCPUs, String subPartitionType, String striping);
   /**
    * Moves several logical CPUs in one call, naming both their destination and their current
    * owner.
    */
   MarvelApiResult AssignLogicalCPUs(String destinationId, String[] logicalCPUIds, String currentlyAssignedToId);
   MarvelApiResult AssignMemory(String subPartitionId, int memoryLength);
   MarvelApiResult AssignIOPort(String subPartitionId, String ioPortId);
   MarvelApiResult PowerOnHardPartition(String paId, String mode);
   MarvelApiResult PowerOffHardPartition(String powerOffHardPartitionParms);
   MarvelApiResult ResetHardPartition(String resetParms, String resetMode);
   MarvelApiResult StartSubPartition(String subPartitionId, String levelToStart);
   MarvelApiResult HaltOnSubPartition(String subPartitionId);
   MarvelApiResult HaltOffSubPartition(String subPartitionId);
   MarvelApiResult SaveHardPartitionAssignments(String paId);
   /**
    * Differs from SaveHardPartitionAssignments in scope: it takes a marvelId rather than one paId.
    */
   MarvelApiResult SaveAllHardPartitionAssignments(String marvelId);
   MarvelApiResult SaveEntirePartitionDatabase(String marvelId);
   MarvelApiResult SaveCDL(String hardPartitionId, String fileName, String entryName, String marketingModel);
   MarvelApiResult ErrorLogClear(String rmcLogParms);
   /**
    * The date is passed as a string, so its format is fixed by the caller.
    */
   MarvelApiResult GetLog(String marvelId, String date);
   MarvelApiResult GetLogs(String logParms);


}
