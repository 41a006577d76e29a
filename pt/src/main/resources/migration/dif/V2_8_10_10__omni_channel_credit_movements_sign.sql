-- The sign of the total credit movements of an imported OmniChannel extract file
ALTER TABLE OMNI_CHANNEL_FILE ADD SINAL_TOTAL_MOV_CREDITO VARCHAR(255) AFTER TOTAL_MOVIMENTOS_CREDITO;
