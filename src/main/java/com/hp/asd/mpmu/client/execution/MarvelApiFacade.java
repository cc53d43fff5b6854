/*
 * Exposes each MarvelApi operation as a method that packs its arguments into a MarvelApiCallTask
 * and runs it synchronously. Every method follows the same path: build a task bound to the shared
 * SoapSession, name the operation with a string literal, add each argument as a named parameter,
 * hand the task to the single TaskExecutor, then wrap the finished task in a MarvelApiResultImpl.
 * The wrapper checks that the task is already completed, so execute must finish the task before it
 * returns. Callers read success and any error message through the returned MarvelApiResult, which
 * asks the task afresh on every call.
 */
package com.hp.asd.mpmu.client.execution;

import com.hp.asd.mpmu.client.execution.executor.TaskExecutor;
import com.hp.asd.mpmu.client.execution.task.MarvelApiCallTask;
import com.hp.asd.mpmu.util.error.Precondition;

/**
 * Keeps no per-call state: each method creates its own task, and only the session and the executor
 * are shared across calls.
 */
public class MarvelApiFacade implements MarvelApi {

    /**
     * Session handed to every task this facade creates; assigned only in the constructor, after
     * the non-null check.
     */
    private SoapSession m_SoapSessionCallingThrough;
    /**
     * One executor, created with the facade and reused for every call, so all operations run
     * through the same TaskExecutor instance.
     */
    private TaskExecutor m_Executor;

    /**
     * Requires a non-null SoapSession, which every later task uses; the check runs before the
     * field is assigned.
     */
    public MarvelApiFacade(SoapSession soapSession) {
        m_Executor = new TaskExecutor();
        Precondition.check(null != soapSession, "Valid SoapSession");
        m_SoapSessionCallingThrough = soapSession;
    }

    /**
     * Typical path for one call: GetPCISlotInfo("r1") builds a task named GetPCISlotInfo carrying
     * ioRiserId = "r1", runs it to completion, and wraps it, so the returned result reflects that
     * one task only.
     */
    public MarvelApiResult GetPCISlotInfo(String ioRiserId) {
        MarvelApiCallTask marvelApiCallTask = new MarvelApiCallTask(m_SoapSessionCallingThrough, "GetPCISlotInfo");
        marvelApiCallTask.addScalarParameter("ioRiserId", ioRiserId);
        // This must complete the task before returning, because the MarvelApiResultImpl
        // constructor requires a completed task; the same holds in every method below.
        m_Executor.execute(marvelApiCallTask);
        return new MarvelApiResultImpl(marvelApiCallTask);
    }

    /**
     * Same pattern with a single agentId parameter; GetFRUs, PowerOnComponent, PowerOffComponent
     * and ErrorLogClear build the same shape of task and differ only in the operation name.
     */
    public MarvelApiResult GetFirmwareVersions(String agentId) {
        MarvelApiCallTask marvelApiCallTask = new MarvelApiCallTask(m_SoapSessionCallingThrough, "GetFirmwareVersions");
        marvelApiCallTask.addScalarParameter("agentId", agentId);
        m_Executor.execute(marvelApiCallTask);
        return new MarvelApiResultImpl(marvelApiCallTask);
    }

    public MarvelApiResult GetFRUs(String agentId) {
        MarvelApiCallTask marvelApiCallTask = new MarvelApiCallTask(m_SoapSessionCallingThrough, "GetFRUs");
        marvelApiCallTask.addScalarParameter("agentId", agentId);
        m_Executor.execute(marvelApiCallTask);
        return new MarvelApiResultImpl(marvelApiCallTask);
    }

    public MarvelApiResult PowerOnComponent(String agentId) {
        MarvelApiCallTask marvelApiCallTask = new MarvelApiCallTask(m_SoapSessionCallingThrough, "PowerOnComponent");
        marvelApiCallTask.addScalarParameter("agentId", agentId);
        m_Executor.execute(marvelApiCallTask);
        return new MarvelApiResultImpl(marvelApiCallTask);
    }

    public MarvelApiResult PowerOffComponent(String agentId) {
        MarvelApiCallTask marvelApiCallTask = new MarvelApiCallTask(m_SoapSessionCallingThrough, "PowerOffComponent");
        marvelApiCallTask.addScalarParameter("agentId", agentId);
        m_Executor.execute(marvelApiCallTask);
        return new MarvelApiResultImpl(marvelApiCallTask);
    }

    /**
     * Identified by marvelId, the same key used by the all-cable LED, save-all, partition
     * database, log and CreateHardPartition calls.
     */
    public MarvelApiResult ReconfigureCabling(String marvelId) {
        MarvelApiCallTask marvelApiCallTask = new MarvelApiCallTask(m_SoapSessionCallingThrough, "ReconfigureCabling");
        marvelApiCallTask.addScalarParameter("marvelId", marvelId);
        m_Executor.execute(marvelApiCallTask);
        return new MarvelApiResultImpl(marvelApiCallTask);
    }

    /**
     * The int level is boxed into an Integer before being added, as every int argument in this
     * class is; for SetFanSpeed("f1", 2) the task carries fanId "f1" and then fanSpeedLevel
     * Integer 2, in the order they are added.
     */
    public MarvelApiResult SetFanSpeed(String fanId, int fanSpeedLevel) {
        MarvelApiCallTask marvelApiCallTask = new MarvelApiCallTask(m_SoapSessionCallingThrough, "SetFanSpeed");
        marvelApiCallTask.addScalarParameter("fanId", fanId);
        marvelApiCallTask.addScalarParameter("fanSpeedLevel", new Integer(fanSpeedLevel));
        m_Executor.execute(marvelApiCallTask);
        return new MarvelApiResultImpl(marvelApiCallTask);
    }

    /**
     * Both strings go to the task unchanged; no length or content check on ocpText happens here.
     */
    public MarvelApiResult SetOCPDisplay(String boxId, String ocpText) {
        MarvelApiCallTask marvelApiCallTask = new MarvelApiCallTask(m_SoapSessionCallingThrough, "SetOCPDisplay");
        marvelApiCallTask.addScalarParameter("boxId", boxId);
        marvelApiCallTask.addScalarParameter("ocpText", ocpText);
        m_Executor.execute(marvelApiCallTask);
        return new MarvelApiResultImpl(marvelApiCallTask);
    }

    /**
     * The attention indicator, IP cable and IO cable On/Off pairs build identical tasks apart from
     * the operation name.
     */
    public MarvelApiResult TurnOnAttentionIndicator(String attentionEntityId) {
        MarvelApiCallTask marvelApiCallTask = new MarvelApiCallTask(m_SoapSessionCallingThrough,
                "TurnOnAttentionIndicator");
        marvelApiCallTask.addScalarParameter("attentionEntityId", attentionEntityId);
        m_Executor.execute(marvelApiCallTask);
        return new MarvelApiResultImpl(marvelApiCallTask);
    }

    public MarvelApiResult TurnOffAttentionIndicator(String attentionEntityId) {
        MarvelApiCallTask marvelApiCallTask = new MarvelApiCallTask(m_SoapSessionCallingThrough,
                "TurnOffAttentionIndicator");
        marvelApiCallTask.addScalarParameter("attentionEntityId", attentionEntityId);
        m_Executor.execute(marvelApiCallTask);
        return new MarvelApiResultImpl(marvelApiCallTask);
    }

    public MarvelApiResult TurnOnIPCableLEDs(String ipCableId) {
        MarvelApiCallTask marvelApiCallTask = new MarvelApiCallTask(m_SoapSessionCallingThrough, "TurnOnIPCableLEDs");
        marvelApiCallTask.addScalarParameter("ipCableId", ipCableId);
        m_Executor.execute(marvelApiCallTask);
        return new MarvelApiResultImpl(marvelApiCallTask);
    }

    public MarvelApiResult TurnOffIPCableLEDs(String ipCableId) {
        MarvelApiCallTask marvelApiCallTask = new MarvelApiCallTask(m_SoapSessionCallingThrough, "TurnOffIPCableLEDs");
        marvelApiCallTask.addScalarParameter("ipCableId", ipCableId);
        m_Executor.execute(marvelApiCallTask);
        return new MarvelApiResultImpl(marvelApiCallTask);
    }

    /**
     * cpuEndId is added before ioRiserId, and the off variant below adds them in the same order;
     * neither value is checked for null here.
     */
    public MarvelApiResult TurnOnIOCableLEDs(String cpuEndId, String ioRiserId) {
        MarvelApiCallTask marvelApiCallTask = new MarvelApiCallTask(m_SoapSessionCallingThrough, "TurnOnIOCableLEDs");
        marvelApiCallTask.addScalarParameter("cpuEndId", cpuEndId);
        marvelApiCallTask.addScalarParameter("ioRiserId", ioRiserId);
        m_Executor.execute(marvelApiCallTask);
        return new MarvelApiResultImpl(marvelApiCallTask);
    }

    public MarvelApiResult TurnOffIOCableLEDs(String cpuEndId, String ioRiserId) {
        MarvelApiCallTask marvelApiCallTask = new MarvelApiCallTask(m_SoapSessionCallingThrough, "TurnOffIOCableLEDs");
        marvelApiCallTask.addScalarParameter("cpuEndId", cpuEndId);
        marvelApiCallTask.addScalarParameter("ioRiserId", ioRiserId);
        m_Executor.execute(marvelApiCallTask);
        return new MarvelApiResultImpl(marvelApiCallTask);
    }

    /**
     * Unlike TurnOffAllCableLEDs, the on variant also carries testInterval, boxed to Integer.
     */
    public MarvelApiResult TurnOnAllCableLEDs(String marvelId, int testInterval) {
        MarvelApiCallTask marvelApiCallTask =
                new MarvelApiCallTask(m_SoapSessionCallingThrough, "TurnOnAllCableLEDs");
        marvelApiCallTask.addScalarParameter("marvelId", marvelId);
        marvelApiCallTask.addScalarParameter("testInterval", new Integer(testInterval));
        m_Executor.execute(marvelApiCallTask);
        return new MarvelApiResultImpl(marvelApiCallTask);
    }

    public MarvelApiResult TurnOffAllCableLEDs(String marvelId) {
        MarvelApiCallTask marvelApiCallTask =
                new MarvelApiCallTask(m_SoapSessionCallingThrough, "TurnOffAllCableLEDs");
        marvelApiCallTask.addScalarParameter("marvelId", marvelId);
        m_Executor.execute(marvelApiCallTask);
        return new MarvelApiResultImpl(marvelApiCallTask);
    }

    /**
     * UpgradeFirmware and LoadTestFirmware add the same three parameters, moduleId,
     * tftpServerAddress and moduleFilename, in the same order, so only the operation name tells
     * them apart; DisableTestFirmware takes just moduleId.
     */
    public MarvelApiResult UpgradeFirmware(String moduleId, String tftpServerAddress, String moduleFilename) {
        MarvelApiCallTask marvelApiCallTask =
                new MarvelApiCallTask(m_SoapSessionCallingThrough, "UpgradeFirmware");
        marvelApiCallTask.addScalarParameter("moduleId", moduleId);
        marvelApiCallTask.addScalarParameter("tftpServerAddress", tftpServerAddress);
        marvelApiCallTask.addScalarParameter("moduleFilename", moduleFilename);
        m_Executor.execute(marvelApiCallTask);
        return new MarvelApiResultImpl(marvelApiCallTask);
    }

    public MarvelApiResult LoadTestFirmware(String moduleId, String tftpServerAddress, String moduleFilename) {
        MarvelApiCallTask marvelApiCallTask =
                new MarvelApiCallTask(m_SoapSessionCallingThrough, "LoadTestFirmware");
        marvelApiCallTask.addScalarParameter("moduleId", moduleId);
        marvelApiCallTask.addScalarParameter("tftpServerAddress", tftpServerAddress);
        marvelApiCallTask.addScalarParameter("moduleFilename", moduleFilename);
        m_Executor.execute(marvelApiCallTask);
        return new MarvelApiResultImpl(marvelApiCallTask);
    }

    public MarvelApiResult DisableTestFirmware(String moduleId) {
        MarvelApiCallTask marvelApiCallTask =
                new MarvelApiCallTask(m_SoapSessionCallingThrough, "DisableTestFirmware");
        marvelApiCallTask.addScalarParameter("moduleId", moduleId);
        m_Executor.execute(marvelApiCallTask);
        return new MarvelApiResultImpl(marvelApiCallTask);
    }

    /**
     * maximumCPUs is the only int and is boxed; subPartitionType and striping pass through as raw
     * strings, so their values are not validated in this method. SetHardPartitionAttributes below
     * uses the same attribute keys but identifies the partition by hardPartitionId instead of
     * marvelId and partitionName.
     */
    public MarvelApiResult CreateHardPartition(String marvelId, String partitionName, int maximumCPUs,
                                               String subPartitionType,
                                               String striping) {
        MarvelApiCallTask marvelApiCallTask =
                new MarvelApiCallTask(m_SoapSessionCallingThrough, "CreateHardPartition");
        marvelApiCallTask.addScalarParameter("marvelId", marvelId);
        marvelApiCallTask.addScalarParameter("partitionName", partitionName);
        marvelApiCallTask.addScalarParameter("maximumCPUs", new Integer(maximumCPUs));
        marvelApiCallTask.addScalarParameter("subPartitionType", subPartitionType);
        marvelApiCallTask.addScalarParameter("striping", striping);
        m_Executor.execute(marvelApiCallTask);
        return new MarvelApiResultImpl(marvelApiCallTask);
    }

    public MarvelApiResult CreateSubPartition(String hardPartitionId, String partitionName) {
        MarvelApiCallTask marvelApiCallTask =
                new MarvelApiCallTask(m_SoapSessionCallingThrough, "CreateSubPartition");
        marvelApiCallTask.addScalarParameter("hardPartitionId", hardPartitionId);
        marvelApiCallTask.addScalarParameter("partitionName", partitionName);
        m_Executor.execute(marvelApiCallTask);
        return new MarvelApiResultImpl(marvelApiCallTask);
    }

    public MarvelApiResult DestroyHardPartition(String hardPartitionId) {
        MarvelApiCallTask marvelApiCallTask =
                new MarvelApiCallTask(m_SoapSessionCallingThrough, "DestroyHardPartition");
        marvelApiCallTask.addScalarParameter("hardPartitionId", hardPartitionId);
        m_Executor.execute(marvelApiCallTask);
        return new MarvelApiResultImpl(marvelApiCallTask);
    }

    public MarvelApiResult DestroySubPartition(String subPartitionId) {
        MarvelApiCallTask marvelApiCallTask =
                new MarvelApiCallTask(m_SoapSessionCallingThrough, "DestroySubPartition");
        marvelApiCallTask.addScalarParameter("SubPartitionId", subPartitionId);
        m_Executor.execute(marvelApiCallTask);
        return new MarvelApiResultImpl(marvelApiCallTask);
    }

    public MarvelApiResult SetHardPartitionAttributes(String hardPartitionId, int maximumCPUs,
                                                      String subPartitionType, String striping) {
        MarvelApiCallTask marvelApiCallTask =
                new MarvelApiCallTask(m_SoapSessionCallingThrough, "SetHardPartitionAttributes");
        marvelApiCallTask.addScalarParameter("hardPartitionId", hardPartitionId);
        marvelApiCallTask.addScalarParameter("maximumCPUs", new Integer(maximumCPUs));
        marvelApiCallTask.addScalarParameter("subPartitionType", subPartitionType);
        marvelApiCallTask.addScalarParameter("striping", striping);
        m_Executor.execute(marvelApiCallTask);
        return new MarvelApiResultImpl(marvelApiCallTask);
    }

    /**
     * The String[] is added as one parameter value through addScalarParameter, the same way the
     * plain string arguments are.
     */
    public MarvelApiResult AssignLogicalCPUs(String destinationId, String[] logicalCPUIds,
                                             String currentlyAssignedToId) {
        MarvelApiCallTask marvelApiCallTask =
                new MarvelApiCallTask(m_SoapSessionCallingThrough, "AssignLogicalCPUs");
        marvelApiCallTask.addScalarParameter("destinationId", destinationId);
        marvelApiCallTask.addScalarParameter("logicalCPUIds", logicalCPUIds);
        marvelApiCallTask.addScalarParameter("currentlyAssignedToId", currentlyAssignedToId);
        m_Executor.execute(marvelApiCallTask);
        return new MarvelApiResultImpl(marvelApiCallTask);
    }

    /**
     * size is boxed to Integer like the other int arguments; there is no range check, so zero or
     * negative values reach the task unchanged.
     */
    public MarvelApiResult AssignMemory(String partitionId, int size) {
        MarvelApiCallTask marvelApiCallTask = new MarvelApiCallTask(m_SoapSessionCallingThrough, "AssignMemory");
        marvelApiCallTask.addScalarParameter("partitionId", partitionId);
        marvelApiCallTask.addScalarParameter("size", new Integer(size));
        m_Executor.execute(marvelApiCallTask);
        return new MarvelApiResultImpl(marvelApiCallTask);
    }

    public MarvelApiResult AssignIOPort(String subPartitionId, String logicalCPUId) {
        MarvelApiCallTask marvelApiCallTask = new MarvelApiCallTask(m_SoapSessionCallingThrough, "AssignIOPort");
        marvelApiCallTask.addScalarParameter("subPartitionId", subPartitionId);
        marvelApiCallTask.addScalarParameter("logicalCPUId", logicalCPUId);
        m_Executor.execute(marvelApiCallTask);
        return new MarvelApiResultImpl(marvelApiCallTask);
    }

    public MarvelApiResult PowerOnHardPartition(String hardPartitionId, String leveltoStart) {
        MarvelApiCallTask marvelApiCallTask =
                new MarvelApiCallTask(m_SoapSessionCallingThrough, "PowerOnHardPartition");
        marvelApiCallTask.addScalarParameter("hardPartitionId", hardPartitionId);
        marvelApiCallTask.addScalarParameter("leveltoStart", leveltoStart);
        m_Executor.execute(marvelApiCallTask);
        return new MarvelApiResultImpl(marvelApiCallTask);
    }

    public MarvelApiResult PowerOffHardPartition(String hardPartitionId) {
        MarvelApiCallTask marvelApiCallTask =
                new MarvelApiCallTask(m_SoapSessionCallingThrough, "PowerOffHardPartition");
        marvelApiCallTask.addScalarParameter("hardPartitionId", hardPartitionId);
        m_Executor.execute(marvelApiCallTask);
        return new MarvelApiResultImpl(marvelApiCallTask);
    }

    public MarvelApiResult ResetHardPartition(String hardPartitionId, String levelToStart) {
        MarvelApiCallTask marvelApiCallTask =
                new MarvelApiCallTask(m_SoapSessionCallingThrough, "ResetHardPartition");
        marvelApiCallTask.addScalarParameter("hardPartitionId", hardPartitionId);
        marvelApiCallTask.addScalarParameter("levelToStart", levelToStart);
        m_Executor.execute(marvelApiCallTask);
        return new MarvelApiResultImpl(marvelApiCallTask);
    }

    public MarvelApiResult StartSubPartition(String subPartitionId, String levelToStart) {
        MarvelApiCallTask marvelApiCallTask =
                new MarvelApiCallTask(m_SoapSessionCallingThrough, "StartSubPartition");
        marvelApiCallTask.addScalarParameter("subPartitionId", subPartitionId);
        marvelApiCallTask.addScalarParameter("levelToStart", levelToStart);
        m_Executor.execute(marvelApiCallTask);
        return new MarvelApiResultImpl(marvelApiCallTask);
    }

    /**
     * HaltOnSubPartition and HaltOffSubPartition differ only in the operation name; both send a
     * single subPartitionId key.
     */
    public MarvelApiResult HaltOnSubPartition(String subPartitionId) {
        MarvelApiCallTask marvelApiCallTask =
                new MarvelApiCallTask(m_SoapSessionCallingThrough, "HaltOnSubPartition");
        marvelApiCallTask.addScalarParameter("subPartitionId", subPartitionId);
        m_Executor.execute(marvelApiCallTask);
        return new MarvelApiResultImpl(marvelApiCallTask);
    }

    public MarvelApiResult HaltOffSubPartition(String subPartitionId) {
        MarvelApiCallTask marvelApiCallTask =
                new MarvelApiCallTask(m_SoapSessionCallingThrough, "HaltOffSubPartition");
        marvelApiCallTask.addScalarParameter("subPartitionId", subPartitionId);
        m_Executor.execute(marvelApiCallTask);
        return new MarvelApiResultImpl(marvelApiCallTask);
    }

    /**
     * Targets one hard partition by hardPartitionId, whereas the two save calls that follow take a
     * marvelId.
     */
    public MarvelApiResult SaveHardPartitionAssignments(String hardPartitionId) {
        MarvelApiCallTask marvelApiCallTask =
                new MarvelApiCallTask(m_SoapSessionCallingThrough, "SaveHardPartitionAssignments");
        marvelApiCallTask.addScalarParameter("hardPartitionId", hardPartitionId);
        m_Executor.execute(marvelApiCallTask);
        return new MarvelApiResultImpl(marvelApiCallTask);
    }

    public MarvelApiResult SaveAllHardPartitionAssignments(String marvelId) {
        MarvelApiCallTask marvelApiCallTask =
                new MarvelApiCallTask(m_SoapSessionCallingThrough, "SaveAllHardPartitionAssignments");
        marvelApiCallTask.addScalarParameter("marvelId", marvelId);
        m_Executor.execute(marvelApiCallTask);
        return new MarvelApiResultImpl(marvelApiCallTask);
    }

    public MarvelApiResult SaveEntirePartitionDatabase(String marvelId) {
        MarvelApiCallTask marvelApiCallTask =
                new MarvelApiCallTask(m_SoapSessionCallingThrough, "SaveEntirePartitionDatabase");
        marvelApiCallTask.addScalarParameter("marvelId", marvelId);
        m_Executor.execute(marvelApiCallTask);
        return new MarvelApiResultImpl(marvelApiCallTask);
    }

    /**
     * The four string parameters are added in signature order, and none of them is checked here.
     */
    public MarvelApiResult SaveCDL(String hardPartitionId, String fileName, String entryName,
                                   String marketingModel) {
        MarvelApiCallTask marvelApiCallTask =
                new MarvelApiCallTask(m_SoapSessionCallingThrough, "SaveCDL");
        marvelApiCallTask.addScalarParameter("hardPartitionId", hardPartitionId);
        marvelApiCallTask.addScalarParameter("fileName", fileName);
        marvelApiCallTask.addScalarParameter("entryName", entryName);
        marvelApiCallTask.addScalarParameter("marketingModel", marketingModel);
        m_Executor.execute(marvelApiCallTask);
        return new MarvelApiResultImpl(marvelApiCallTask);
    }

    public MarvelApiResult ErrorLogClear(String agentId) {
        MarvelApiCallTask marvelApiCallTask =
                new MarvelApiCallTask(m_SoapSessionCallingThrough, "ErrorLogClear");
        marvelApiCallTask.addScalarParameter("agentId", agentId);
        m_Executor.execute(marvelApiCallTask);
        return new MarvelApiResultImpl(marvelApiCallTask);
    }

    /**
     * date is passed as a caller-formatted string that is neither parsed nor checked here; GetLogs
     * below sends only the marvelId.
     */
    public MarvelApiResult GetLog(String marvelId, String date) {
        MarvelApiCallTask marvelApiCallTask =
                new MarvelApiCallTask(m_SoapSessionCallingThrough, "GetLog");
        marvelApiCallTask.addScalarParameter("marvelId", marvelId);
        marvelApiCallTask.addScalarParameter("date", date);
        m_Executor.execute(marvelApiCallTask);
        return new MarvelApiResultImpl(marvelApiCallTask);
    }

    public MarvelApiResult GetLogs(String marvelId) {
        MarvelApiCallTask marvelApiCallTask =
                new MarvelApiCallTask(m_SoapSessionCallingThrough, "GetLogs");
        marvelApiCallTask.addScalarParameter("marvelId", marvelId);
        m_Executor.execute(marvelApiCallTask);
        return new MarvelApiResultImpl(marvelApiCallTask);
    }

    /**
     * Read-only view over one finished task that keeps the task reference and asks it for its
     * state on each call instead of copying the outcome.
     */
    private class MarvelApiResultImpl implements MarvelApiResult {

        /**
         * Set once in the constructor; the stored task must already be completed.
         */
        private MarvelApiCallTask m_CallTask;

        /**
         * Private, and created only by the facade methods right after execute, which is what lets
         * the completed check hold.
         */
        private MarvelApiResultImpl(MarvelApiCallTask marvelApiCallTask) {
            Precondition.check(null != marvelApiCallTask, "Valid marvelApiCallTask");
            Precondition.check(marvelApiCallTask.isCompleted(), "Completed marvelApiCallTask");
            m_CallTask = marvelApiCallTask;
        }

        /**
         * Delegates to the task on each call, so the answer is whatever the task currently
         * reports.
         */
        public boolean isCompletedSuccessfully() {
            return m_CallTask.isCompletedSuccessfully();
        }

        /**
         * Valid only after a failed call, because the check requires isCompletedSuccessfully to be
         * false; callers must test success first, since asking a successful result for its message
         * breaks this precondition instead of returning null.
         */
        public String getErrorMessage() {
            Precondition.check(!isCompletedSuccessfully(), "Completed unsuccessfully");
            return m_CallTask.getErrorMessage();
        }

    }

}
