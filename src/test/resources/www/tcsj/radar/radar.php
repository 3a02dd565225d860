<select class="select_style">
<option value=img/Z_RADR_I_Z9220_201601011200.png>2016-01-01 12:00</option>
<option value=img/Z_RADR_I_Z9220_201601011206.png>2016-01-01 12:06</option>
</select>
