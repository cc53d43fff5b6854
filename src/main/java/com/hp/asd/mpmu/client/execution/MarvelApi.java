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
      boolean isCompletedSuccessfully();
      String getErrorMessage();
   }

   MarvelApiResult GetPCISlotInfo(String reconfigureCablingParms);
   MarvelApiResult GetFirmwareVersions(String reconfigureCablingParms);
   MarvelApiResult GetFRUs(String reconfigureCablingParms);
   MarvelApiResult PowerOnComponent(String powerOnComponentParms);
   MarvelApiResult PowerOffComponent(String powerOffComponentParms);
   MarvelApiResult ReconfigureCabling(String reconfigureCablingParms);
   MarvelApiResult SetFanSpeed(String setFanSpeedParms, int mode);
   MarvelApiResult SetOCPDisplay(String setOCPParms, String displayBuffer);
   MarvelApiResult TurnOnAttentionIndicator(String ledActionParms);
   MarvelApiResult TurnOffAttentionIndicator(String ledActionParms);
   MarvelApiResult TurnOnIPCableLEDs(String ipLedParms);
   MarvelApiResult TurnOffIPCableLEDs(String ipLedParms);
   MarvelApiResult TurnOnIOCableLEDs(String componentId, String ioLedParms);
   MarvelApiResult TurnOffIOCableLEDs(String componentId, String ioLedParms);
   MarvelApiResult TurnOnAllCableLEDs(String allLedParms, int mode);
   MarvelApiResult TurnOffAllCableLEDs(String allLedParms);
   MarvelApiResult UpgradeFirmware(String componentId, String upgradeParms, String imageVersion);
   MarvelApiResult LoadTestFirmware(String componentId, String upgradeParms, String imageVersion);
   MarvelApiResult DisableTestFirmware(String disableFirmwareParms);
   MarvelApiResult CreateHardPartition(String cabinetId, String partitionId, int memorySize, String cpuString, String abp);
   MarvelApiResult CreateSubPartition(String cabinetId, String partitionId);
   MarvelApiResult DestroyHardPartition(String cabinetId);
   MarvelApiResult DestroySubPartition(String subPartitionId);
   MarvelApiResult SetHardPartitionAttributes(String paId, int partitionId, String partitionName, String partitionDescription);
   MarvelApiResult AssignLogicalCPUs(String subPartitionId, String[] cpuIds, String instance);
   MarvelApiResult AssignMemory(String subPartitionId, int memoryLength);
   MarvelApiResult AssignIOPort(String subPartitionId, String ioPortId);
   MarvelApiResult PowerOnHardPartition(String paId, String mode);
   MarvelApiResult PowerOffHardPartition(String powerOffHardPartitionParms);
   MarvelApiResult ResetHardPartition(String resetParms, String resetMode);
   MarvelApiResult StartSubPartition(String subPartitionId, String haltMode);
   MarvelApiResult HaltOnSubPartition(String subPartitionId);
   MarvelApiResult HaltOffSubPartition(String subPartitionId);
   MarvelApiResult SaveHardPartitionAssignments(String paId);
   MarvelApiResult SaveAllHardPartitionAssignments(String paId);
   MarvelApiResult SaveEntirePartitionDatabase(String paId);
   MarvelApiResult SaveCDL(String paId, String cabinetNumber, String cdlParms, String isFiltered);
   MarvelApiResult ErrorLogClear(String rmcLogParms);
   MarvelApiResult GetLog(String id, String logParms);
   MarvelApiResult GetLogs(String logParms);


}
